package org.seldania.model.view;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Subselect;
import org.seldania.model.BasicModel;

/**
 * Grid row of a binary resource, read from the SQL view that data.sql creates. Mapped as a
 * subselect so that Hibernate makes no table of the view's name.
 */
@Entity
@Immutable
@Subselect("select * from binary_resource_table_view")
public class BinaryResourceTableView implements BasicModel<Long> {

    @Id
    private Long id;
    private String fileName;
    private String description;
    private Long fileLength;
    private String mimeType;
    private LocalDateTime timeStamp;
    // Comma list made by the view; null when the resource has no images.
    private String imageNames;

    @Override
    public Long getId() {
        return this.id;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getDescription() {
        return this.description;
    }

    public Long getFileLength() {
        return this.fileLength;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public LocalDateTime getTimeStamp() {
        return this.timeStamp;
    }

    public List<String> getBinaryResourceImageNames() {
        return this.imageNames == null ? null : Arrays.asList(this.imageNames.split(","));
    }

    // Rows read again (after a refresh) stand for the same resource, so the grid keeps its selection.
    @Override
    public boolean equals(final Object other) {
        return other instanceof BinaryResourceTableView view && this.id != null && this.id.equals(view.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.id);
    }
}
