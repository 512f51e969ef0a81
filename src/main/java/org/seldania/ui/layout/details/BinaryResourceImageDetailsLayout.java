/*
 * Builds the edit form for an image derived from a binary resource, as four half-width fields in
 * one basic-info panel. Name and size are bound both ways and marked required, so the binder
 * refuses to write the image while either is empty. File length and MIME type use bindReadOnly,
 * which shows their values in fields made read-only, so edits in the form never write them back.
 */
package org.seldania.ui.layout.details;

import com.vaadin.flow.component.textfield.TextField;

import java.util.Objects;

import org.seldania.model.entity.BinaryResourceImage;
import org.seldania.ui.layout.crud.CrudDetailsLayout;
import org.seldania.ui.layout.crud.CrudDetailsPanel;
import org.seldania.vaadin.components.SeldaniaComponentConstants.ComponentColspan;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Details form of an image derived from a binary resource. Name and size are editable; file
 * length and MIME type come from the image data and are shown read-only.
 */
@Component
@Scope("prototype")
public class BinaryResourceImageDetailsLayout extends CrudDetailsLayout<BinaryResourceImage> {

    private static final long serialVersionUID = 1L;

    @Override
    protected CrudDetailsPanel createMainPanel() {
        final CrudDetailsPanel crudDetailsPanel = this.componentBuilderFactory.createCrudDetailsPanelBuilder()
                .setName(this.messageSource.getMessage("form.basic.info"))
                .build();

        final TextField nameField = this.componentBuilderFactory.createTextFieldBuilder().build();
        crudDetailsPanel.addFormComponent(nameField, "binaryresourceimage.name", ComponentColspan.SIX_COLUMNS);
        // asRequired makes an empty name a validation error, so the binder will not write the
        // image while this field is blank.
        this.binder.forField(nameField).asRequired().bind(BinaryResourceImage::getName, BinaryResourceImage::setName);

        final TextField sizeField = this.componentBuilderFactory.createTextFieldBuilder().build();
        crudDetailsPanel.addFormComponent(sizeField, "binaryresourceimage.size", ComponentColspan.SIX_COLUMNS);
        // Size is also a text value and also required; no converter or validator beyond asRequired
        // checks what the text holds.
        this.binder.forField(sizeField).asRequired().bind(BinaryResourceImage::getSize, BinaryResourceImage::setSize);

        final TextField fileLengthField = this.componentBuilderFactory.createTextFieldBuilder().build();
        crudDetailsPanel.addFormComponent(fileLengthField, "binaryresourceimage.fileLength", ComponentColspan.SIX_COLUMNS);
        // The length may be null, and the field shows text only: Objects.toString turns null into
        // an empty string and, for example, 2048 into "2048".
        this.binder.bindReadOnly(fileLengthField, image -> Objects.toString(image.getFileLength(), ""));

        final TextField mimeTypeField = this.componentBuilderFactory.createTextFieldBuilder().build();
        crudDetailsPanel.addFormComponent(mimeTypeField, "binaryresourceimage.mimeType", ComponentColspan.SIX_COLUMNS);
        // The MIME type is already a string, so the getter is bound directly with no conversion.
        this.binder.bindReadOnly(mimeTypeField, BinaryResourceImage::getMimeType);

        return crudDetailsPanel;
    }

    @Override
    protected Class<BinaryResourceImage> getTargetObjectClass() {
        return BinaryResourceImage.class;
    }

}
