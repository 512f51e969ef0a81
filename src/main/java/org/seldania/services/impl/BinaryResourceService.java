package org.seldania.services.impl;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.metamodel.Attribute;
import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.PluralAttribute;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.hibernate.engine.jdbc.BlobProxy;
import org.seldania.model.entity.BinaryResource;
import org.seldania.model.entity.BinaryResourceImage;
import org.seldania.model.repository.BinaryResourceRepository;
import org.seldania.services.exception.CrudException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stores uploaded files and keeps the scaled images of image files.
 */
@Service
public class BinaryResourceService {

    // Each image resource gets one scaled copy per label, fitting a square of that many pixels.
    private static final Map<String, Integer> IMAGE_SIZES = Map.of("small", 128, "medium", 512);

    @PersistenceContext
    private EntityManager entityManager;

    @Autowired
    private BinaryResourceRepository binaryResourceRepository;

    @Autowired
    private CrudServices crudServices;

    /**
     * Stored at once, before the entity that will use it is saved; an upload that ends up unused
     * becomes a purge candidate.
     */
    public BinaryResource createBinaryResource(final byte[] bytes, final String mimeType, final String fileName) {
        final BinaryResource resource = new BinaryResource();
        resource.setFileName(fileName);
        resource.setMimeType(mimeType);
        resource.setFileLength((long) bytes.length);
        resource.setContents(BlobProxy.generateProxy(bytes));
        try {
            this.createImages(resource, bytes);
        } catch (IOException e) {
            throw new CrudException(e);
        }
        return this.binaryResourceRepository.save(resource);
    }

    @Transactional
    public void recreateBinaryResourceImages() {
        for (final BinaryResource resource : this.binaryResourceRepository.findAll()) {
            resource.getImages().clear();
            try {
                this.createImages(resource, resource.getContents().getBinaryStream().readAllBytes());
            } catch (IOException | SQLException e) {
                throw new CrudException(e);
            }
        }
    }

    /**
     * A resource is in use while an attribute of some entity refers to it. The images of a resource
     * are part of it and do not count.
     */
    @Transactional(readOnly = true)
    public List<BinaryResource> getPurgeCandidates() {
        final Set<Long> used = new HashSet<>();
        for (final EntityType<?> entity : this.entityManager.getMetamodel().getEntities()) {
            for (final Attribute<?, ?> attribute : entity.getAttributes()) {
                final Class<?> target = attribute instanceof PluralAttribute<?, ?, ?> plural ? plural.getElementType().getJavaType() : attribute.getJavaType();
                if (target == BinaryResource.class && entity.getJavaType() != BinaryResourceImage.class) {
                    // Entity and attribute names come from the metamodel, not from input.
                    used.addAll(this.entityManager.createQuery("select r.id from " + entity.getName() + " e join e." + attribute.getName() + " r", Long.class)
                            .getResultList());
                }
            }
        }
        return this.binaryResourceRepository.findAll().stream().filter(resource -> !used.contains(resource.getId())).collect(Collectors.toList());
    }

    public void delete(final List<BinaryResource> resources) {
        this.crudServices.delete(resources);
    }

    // Scaled copies are PNG whatever the source format, so one writer serves every format ImageIO
    // reads. Files it cannot read as images get none.
    private void createImages(final BinaryResource resource, final byte[] bytes) throws IOException {
        final BufferedImage source = resource.getMimeType().startsWith("image") ? ImageIO.read(new ByteArrayInputStream(bytes)) : null;
        if (source == null) {
            return;
        }
        for (final Map.Entry<String, Integer> size : IMAGE_SIZES.entrySet()) {
            // Only ever scaled down.
            final double scale = Math.min(1.0, size.getValue() / (double) Math.max(source.getWidth(), source.getHeight()));
            final int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
            final int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
            final BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D graphics = scaled.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(source, 0, 0, width, height, null);
            graphics.dispose();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(scaled, "png", out);

            final BinaryResourceImage image = new BinaryResourceImage();
            image.setBinaryResource(resource);
            image.setName(size.getKey() + "-" + resource.getFileName());
            image.setSize(size.getKey());
            image.setMimeType("image/png");
            image.setFileLength((long) out.size());
            image.setContents(BlobProxy.generateProxy(out.toByteArray()));
            resource.getImages().add(image);
        }
    }
}
