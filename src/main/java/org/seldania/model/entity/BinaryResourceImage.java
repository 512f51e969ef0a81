/*
 * Entity for one scaled copy of an image resource, with its name, size label, length, MIME type
 * and bytes. A lazy many-to-one link ties it to its BinaryResource, and that link is the owning
 * side of BinaryResource.images, so setBinaryResource decides which resource the row belongs to in
 * the database.
 */
package org.seldania.model.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.Lob;
import jakarta.persistence.FetchType;
import jakarta.persistence.ManyToOne;

import java.sql.Blob;

import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

/**
 * Scaled copy of an image resource; size is the label of its scale.
 */
@Entity
@Audited
public class BinaryResourceImage extends Model {

    private String name;
    private String size;
    private Long fileLength;
    private String mimeType;

    @Lob
    @NotAudited
    private Blob contents;

    /**
     * Lazy: loading an image row does not also load its resource row.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    private BinaryResource binaryResource;

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getSize() {
        return this.size;
    }

    public void setSize(final String size) {
        this.size = size;
    }

    public Long getFileLength() {
        return this.fileLength;
    }

    public void setFileLength(final Long fileLength) {
        this.fileLength = fileLength;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(final String mimeType) {
        this.mimeType = mimeType;
    }

    public void setContents(final Blob contents) {
        this.contents = contents;
    }

    /**
     * Sets the owning side of the link; add the image to the resource's images list as well, so
     * the list in memory and the database agree.
     */
    public void setBinaryResource(final BinaryResource binaryResource) {
        this.binaryResource = binaryResource;
    }

    @Override
    public String toListString() {
        return this.name;
    }
}
