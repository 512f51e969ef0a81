package org.seldania.model.search;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.Locale;

import org.seldania.model.BasicModel;

/**
 * Finds binary resources whose file name and MIME type contain the texts given, ignoring case; an
 * empty text does not filter. It names only the attributes fileName and mimeType, so it applies
 * both to BinaryResource and to its table view.
 */
public class BinaryResourceSearchSpecification extends SearchSpecification<BasicModel<Long>, Long> {

    private static final long serialVersionUID = 1L;

    private String fileName;

    private String mimeType;

    public BinaryResourceSearchSpecification() {
    }

    public BinaryResourceSearchSpecification(final Locale locale) {
        super(locale);
    }

    @Override
    public Predicate toPredicate(final Root<BasicModel<Long>> root, final CriteriaQuery<?> query, final CriteriaBuilder builder) {
        return builder.and(this.contains(root, builder, "fileName", this.fileName),
                this.contains(root, builder, "mimeType", this.mimeType));
    }

    private Predicate contains(final Root<BasicModel<Long>> root, final CriteriaBuilder builder, final String attribute, final String text) {
        return text == null || text.isBlank() ? builder.conjunction()
                : builder.like(builder.lower(root.get(attribute)), "%" + text.toLowerCase() + "%");
    }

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

}
