/*
 * Search form for binary resources. createPanel builds one details panel holding file name and
 * MIME type text fields, and binds each field through the inherited binder to the matching
 * property of BinaryResourceSearchSpecification. getTargetObjectClass tells the base class which
 * specification type the form edits. Prototype scope gives every injection point its own instance,
 * so the field references and binder state are not shared between forms.
 */
package org.seldania.ui.layout.search;

import com.vaadin.flow.component.textfield.TextField;

import org.seldania.model.search.BinaryResourceSearchSpecification;
import org.seldania.ui.layout.crud.CrudDetailsPanel;
import org.seldania.ui.layout.crud.CrudSearchLayout;
import org.seldania.vaadin.components.SeldaniaComponentConstants.ComponentColspan;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class BinaryResourceSearchLayout extends CrudSearchLayout<BinaryResourceSearchSpecification> {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields stay null until createPanel runs, because they are assigned only inside the add
     * methods.
     */
    private TextField nameField;
    private TextField mimeTypeField;

    @Override
    public CrudDetailsPanel createPanel() {
        final CrudDetailsPanel panel =
                this.componentBuilderFactory.createCrudDetailsPanelBuilder()
                        .setName(this.messageSource.getMessage("form.basic.info"))
                        .build();
        this.addFileNameField(panel, "binaryresource.fileName", ComponentColspan.TWELVE_COLUMNS);
        this.addMimeTypeField(panel, "binaryresource.mimeType", ComponentColspan.TWELVE_COLUMNS);
        return panel;
    }

    private void addFileNameField(final CrudDetailsPanel panel, final String fieldKey, final ComponentColspan colspan) {
        this.nameField = this.componentBuilderFactory.createTextFieldBuilder()
                .build();
        panel.addFormComponent(this.nameField, fieldKey, colspan);
        // The getter fills the field from the specification, and the setter writes the typed text
        // back into the specification's file name.
        this.binder.forField(this.nameField)
                .bind(
                        o -> o.getFileName(),
                        (o, v) -> o.setFileName(v));
    }

    private void addMimeTypeField(final CrudDetailsPanel panel, final String fieldKey, final ComponentColspan colspan) {
        this.mimeTypeField = this.componentBuilderFactory.createTextFieldBuilder()
                .build();
        panel.addFormComponent(this.mimeTypeField, fieldKey, colspan);
        // Same two-way binding as the file name, here on the specification's MIME type property.
        this.binder.forField(this.mimeTypeField)
                .bind(
                        o -> o.getMimeType(),
                        (o, v) -> o.setMimeType(v));
    }

    @Override
    protected Class<BinaryResourceSearchSpecification> getTargetObjectClass() {
        return BinaryResourceSearchSpecification.class;
    }

}
