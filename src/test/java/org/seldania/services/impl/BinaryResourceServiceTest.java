/*
 * Checks that a binary resource counts as used only when an entity references it. One PNG is
 * referenced from a test entity and one text file is not; the images are then recreated, and the
 * purge candidates and their deletion are examined. The test is not transactional, so the holder
 * is persisted in its own transaction for the service's queries to see it.
 */
package org.seldania.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.seldania.model.entity.BinaryResource;
import org.seldania.model.view.BinaryResourceTableView;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest
class BinaryResourceServiceTest {

    // An entity that uses binary resources.
    @Entity
    public static class ResourceHolder {
        @Id
        @GeneratedValue
        Long id;
        /**
         * This reference is what makes the PNG resource used.
         */
        @ManyToOne
        BinaryResource resource;
    }

    @Autowired
    private BinaryResourceService binaryResourceService;
    @Autowired
    private EntityManager entityManager;
    @Autowired
    private TransactionTemplate transactionTemplate;

    @Test
    void purgeCandidatesAreTheResourcesNoEntityUses() throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 600 by 300 PNG, so image recreation has something to scale; the text resource is
        // just two bytes.
        ImageIO.write(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        final BinaryResource used = this.binaryResourceService.createBinaryResource(png.toByteArray(), "image/png", "used.png");
        final BinaryResource unused = this.binaryResourceService.createBinaryResource(new byte[] {1, 2}, "text/plain", "unused.txt");
        // Persisted in a committed transaction, with the resource loaded in the same persistence
        // context, so later queries see the reference.
        this.transactionTemplate.executeWithoutResult(status -> {
            final ResourceHolder holder = new ResourceHolder();
            holder.resource = this.entityManager.find(BinaryResource.class, used.getId());
            this.entityManager.persist(holder);
        });
        this.binaryResourceService.recreateBinaryResourceImages();
        // The image resource has its scaled copies, which do not make it used; the text file has none.
        assertEquals(List.of("medium-used.png", "small-used.png"), this.entityManager.find(BinaryResourceTableView.class, used.getId()).getBinaryResourceImageNames());
        // A non-image resource has no copies, and the view reports null rather than an empty list.
        assertEquals(null, this.entityManager.find(BinaryResourceTableView.class, unused.getId()).getBinaryResourceImageNames());

        List<Long> candidates = this.binaryResourceService.getPurgeCandidates().stream().map(BinaryResource::getId).toList();
        assertTrue(candidates.contains(unused.getId()));
        assertFalse(candidates.contains(used.getId()));

        // Deletes every current candidate, including any unused resources not created here;
        // afterwards the list is empty and the unused resource's row is gone.
        this.binaryResourceService.delete(this.binaryResourceService.getPurgeCandidates());
        assertTrue(this.binaryResourceService.getPurgeCandidates().isEmpty());
        assertEquals(null, this.entityManager.find(BinaryResourceTableView.class, unused.getId()));
    }
}
