package org.seldania.model.entity;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A text in several languages, keyed by language code ("ca", "es", "en"). Stored as one column by
 * {@link LocalizedStringConverter}.
 */
public class LocalizedString implements Serializable {

    private static final long serialVersionUID = 1L;

    // Sorted, so the stored form of equal values is the same.
    final Map<String, String> values = new TreeMap<>();

    /**
     * The text for the code, or null when there is none.
     */
    public String get(final String code) {
        return this.values.get(code);
    }

    /**
     * The text for the full locale ("es_ES"), else for its language ("es").
     */
    public String get(final Locale locale) {
        final String text = this.get(locale.toString());
        return text != null ? text : this.get(locale.getLanguage());
    }

    public void set(final String code, final String text) {
        this.values.put(code, text);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof LocalizedString && this.values.equals(((LocalizedString) other).values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

}
