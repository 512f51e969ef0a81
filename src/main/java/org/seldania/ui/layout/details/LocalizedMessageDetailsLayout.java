/*
 * Builds the edit form for a localized message: a required text field for the key and a localized
 * text field for the value, both full width in one panel. The value field is built in
 * ALL_LANGUAGES mode, so the texts for all languages are edited together. Its binding moves the
 * whole localized value between the message and the field.
 */
package org.seldania.ui.layout.details;

import com.vaadin.flow.component.textfield.TextField;

import org.seldania.model.entity.LocalizedMessage;
import org.seldania.ui.component.LocalizedField;
import org.seldania.ui.component.LocalizedTextField;
import org.seldania.ui.layout.crud.CrudDetailsLayout;
import org.seldania.ui.layout.crud.CrudDetailsPanel;
import org.seldania.vaadin.components.SeldaniaComponentConstants.ComponentColspan;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Details form of a localized message: its key, and its value in every language at once.
 */
@Component
@Scope("prototype")
public class LocalizedMessageDetailsLayout extends CrudDetailsLayout<LocalizedMessage> {

    private static final long serialVersionUID = 1L;

    @Override
    protected CrudDetailsPanel createMainPanel() {
        final CrudDetailsPanel crudDetailsPanel = this.componentBuilderFactory.createCrudDetailsPanelBuilder()
                .setName(this.messageSource.getMessage("form.basic.info"))
                .build();

        final TextField keyField = this.componentBuilderFactory.createTextFieldBuilder().build();
        crudDetailsPanel.addFormComponent(keyField, "localizedmessage.key", ComponentColspan.FULL_WIDTH);
        // Required, so the binder will not write the message while the key is blank.
        this.binder.forField(keyField).asRequired().bind(LocalizedMessage::getKey, LocalizedMessage::setKey);

        final LocalizedTextField valueField = this.componentBuilderFactory.createLocalizedTextFieldBuilder()
                .setDisplayMode(LocalizedField.DisplayMode.ALL_LANGUAGES).build();
        crudDetailsPanel.addFormComponent(valueField, "localizedmessage.value", ComponentColspan.FULL_WIDTH);
        // Unlike the key, the value has no asRequired, so a message can be saved with its value
        // left empty.
        this.binder.forField(valueField).bind(LocalizedMessage::getValue, LocalizedMessage::setValue);

        return crudDetailsPanel;
    }

    @Override
    protected Class<LocalizedMessage> getTargetObjectClass() {
        return LocalizedMessage.class;
    }

}
