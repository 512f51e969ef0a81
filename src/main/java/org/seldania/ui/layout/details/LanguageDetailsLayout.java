/*
 * Builds the edit form for a language from two helper methods, each of which creates a component,
 * adds it to the panel under a message key and binds it to a getter and setter pair. Text fields
 * for the name and the two codes span six of the twelve columns and are required. The two flags
 * use checkboxes spanning three columns, with no required check.
 */
package org.seldania.ui.layout.details;

import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Setter;
import com.vaadin.flow.function.ValueProvider;

import org.seldania.model.entity.Language;
import org.seldania.ui.layout.crud.CrudDetailsLayout;
import org.seldania.ui.layout.crud.CrudDetailsPanel;
import org.seldania.vaadin.components.SeldaniaComponentConstants.ComponentColspan;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Details form of a language. Name and codes are required.
 */
@Component
@Scope("prototype")
public class LanguageDetailsLayout extends CrudDetailsLayout<Language> {

    private static final long serialVersionUID = 1L;

    @Override
    protected CrudDetailsPanel createMainPanel() {
        final CrudDetailsPanel crudDetailsPanel = this.componentBuilderFactory.createCrudDetailsPanelBuilder()
                .setName(this.messageSource.getMessage("form.basic.info"))
                .build();
        // Call order sets the order of the fields in the form.
        this.addTextField(crudDetailsPanel, "language.name", Language::getName, Language::setName);
        this.addTextField(crudDetailsPanel, "language.code", Language::getLanguageCode, Language::setLanguageCode);
        this.addTextField(crudDetailsPanel, "language.countryCode", Language::getCountryCode, Language::setCountryCode);
        this.addCheckbox(crudDetailsPanel, "language.active", Language::isActive, Language::setActive);
        this.addCheckbox(crudDetailsPanel, "language.default", Language::isDefaultLanguage, Language::setDefaultLanguage);
        return crudDetailsPanel;
    }

    /**
     * Shared path for the three text fields: every field it makes is bound with asRequired, so the
     * binder refuses to write a language whose name, language code or country code is empty.
     */
    private void addTextField(final CrudDetailsPanel panel, final String fieldKey, final ValueProvider<Language, String> getter, final Setter<Language, String> setter) {
        final TextField field = this.componentBuilderFactory.createTextFieldBuilder().build();
        panel.addFormComponent(field, fieldKey, ComponentColspan.SIX_COLUMNS);
        this.binder.forField(field).asRequired().bind(getter, setter);
    }

    /**
     * Checkboxes are bound without asRequired; each takes three of the twelve columns, a quarter
     * of the row width.
     */
    private void addCheckbox(final CrudDetailsPanel panel, final String fieldKey, final ValueProvider<Language, Boolean> getter, final Setter<Language, Boolean> setter) {
        final Checkbox field = this.componentBuilderFactory.createCheckBoxBuilder().build();
        panel.addFormComponent(field, fieldKey, ComponentColspan.THREE_COLUMNS);
        this.binder.forField(field).bind(getter, setter);
    }

    @Override
    protected Class<Language> getTargetObjectClass() {
        return Language.class;
    }

}
