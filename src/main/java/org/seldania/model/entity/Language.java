package org.seldania.model.entity;

import jakarta.persistence.Entity;

import org.hibernate.envers.Audited;

/**
 * A language the back office offers. Exactly one is the default, used when the session has none.
 */
@Entity
@Audited
public class Language extends Model {

    private String name;

    private String languageCode;

    private String countryCode;

    private boolean active;

    private boolean defaultLanguage;

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getLanguageCode() {
        return this.languageCode;
    }

    public void setLanguageCode(final String languageCode) {
        this.languageCode = languageCode;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public boolean isDefaultLanguage() {
        return this.defaultLanguage;
    }

    public void setDefaultLanguage(final boolean defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    /**
     * The key of this language's texts inside a LocalizedString: the language code.
     */
    public String getLocaleCode() {
        return this.languageCode;
    }

    @Override
    public String toListString() {
        return this.name;
    }

}
