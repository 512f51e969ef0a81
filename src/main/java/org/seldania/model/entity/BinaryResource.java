/*
 * Entity for an uploaded file: its name, MIME type, length and description, a creation timestamp,
 * the bytes as a Blob and the list of scaled image rows. The images list is the inverse side of
 * BinaryResourceImage.binaryResource, so the link is stored only when each image has
 * setBinaryResource called on it. Cascade ALL saves and deletes the images together with the
 * resource, and orphan removal deletes an image row once it leaves the list.
 */
package org.seldania.model.entity;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Lob;
import jakarta.persistence.OneToMany;

import java.sql.Blob;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

/**
 * Uploaded file kept in the database; image files also get scaled copies, its images.
 */
@Entity
@Audited
public class BinaryResource extends Model {

    private String fileName;
    private String mimeType;
    private Long fileLength;
    private String description;
    /**
     * Filled by Hibernate when the row is first inserted; there is no setter, so it stays null on
     * an unsaved instance.
     */
    @CreationTimestamp
    private LocalDateTime timeStamp;

    // Not versioned: every version would hold another copy of the file.
    @Lob
    @NotAudited
    private Blob contents;

    // Eager: the details layout shows the images of a resource loaded outside any transaction.
    @OneToMany(mappedBy = "binaryResource", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    private List<BinaryResourceImage> images = new ArrayList<>();

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(final String mimeType) {
        this.mimeType = mimeType;
    }

    public Long getFileLength() {
        return this.fileLength;
    }

    public void setFileLength(final Long fileLength) {
        this.fileLength = fileLength;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public Blob getContents() {
        return this.contents;
    }

    public void setContents(final Blob contents) {
        this.contents = contents;
    }

    /**
     * Returns the live list, not a copy, so cascade and orphan removal act on what is added or
     * removed here.
     */
    public List<BinaryResourceImage> getImages() {
        return this.images;
    }

    @Override
    public String toListString() {
        return this.fileName;
    }
}
