package org.seldania.ui.layout.details;

import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.TextField;

import java.util.List;
import java.util.Optional;

import org.seldania.model.entity.BinaryResource;
import org.seldania.model.entity.BinaryResourceImage;
import org.seldania.ui.component.BinaryResourceField;
import org.seldania.ui.layout.crud.CrudDetailsLayout;
import org.seldania.ui.layout.crud.CrudDetailsPanel;
import org.seldania.vaadin.components.SeldaniaComponentConstants.ComponentColspan;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Details form of a binary resource: the file, its description and, read-only, the images made
 * from it.
 */
@Component
@Scope("prototype")
public class BinaryResourceDetailsLayout extends CrudDetailsLayout<BinaryResource> {

    private static final long serialVersionUID = 1L;

    private final Grid<BinaryResourceImage> imagesGrid = new Grid<>();

    @Override
    protected CrudDetailsPanel createMainPanel() {
        final CrudDetailsPanel crudDetailsPanel = this.componentBuilderFactory.createCrudDetailsPanelBuilder()
                .setName(this.messageSource.getMessage("form.basic.info"))
                .build();

        final BinaryResourceField fileField = this.componentBuilderFactory.createBinaryResourceFieldBuilder().build();
        crudDetailsPanel.addFormComponent(fileField, "binaryresource.file", ComponentColspan.FULL_WIDTH);
        // An upload gives the field a new resource holding the file. Saving copies that file into
        // the edited resource, so its id and description are kept; the images, scaled copies of
        // the file, move over with it.
        this.binder.forField(fileField).bind(resource -> resource, (resource, uploaded) -> {
            if (uploaded != null && uploaded != resource) {
                resource.setContents(uploaded.getContents());
                resource.setFileName(uploaded.getFileName());
                resource.setMimeType(uploaded.getMimeType());
                resource.setFileLength(uploaded.getFileLength());
                resource.getImages().clear();
                uploaded.getImages().forEach(image -> image.setBinaryResource(resource));
                resource.getImages().addAll(uploaded.getImages());
            }
        });

        final TextField descriptionField = this.componentBuilderFactory.createTextFieldBuilder().build();
        crudDetailsPanel.addFormComponent(descriptionField, "binaryresource.description", ComponentColspan.FULL_WIDTH);
        this.binder.forField(descriptionField).bind(BinaryResource::getDescription, BinaryResource::setDescription);

        this.imagesGrid.setAllRowsVisible(true);
        this.imagesGrid.addColumn(BinaryResourceImage::getName).setHeader(this.messageSource.getMessage("binaryresourceimage.name"));
        this.imagesGrid.addColumn(BinaryResourceImage::getSize).setHeader(this.messageSource.getMessage("binaryresourceimage.size"));
        this.imagesGrid.addColumn(BinaryResourceImage::getMimeType).setHeader(this.messageSource.getMessage("binaryresourceimage.mimeType"));
        crudDetailsPanel.addFormComponent(this.imagesGrid, "binaryresource.images", ComponentColspan.FULL_WIDTH);

        return crudDetailsPanel;
    }

    /**
     * The images are not a form value, so they are reloaded here with every loaded resource.
     */
    @Override
    public void updateFields(final Object savedItem) {
        super.updateFields(savedItem);
        this.imagesGrid.setItems(Optional.ofNullable(this.targetObject).map(BinaryResource::getImages).orElse(List.of()));
    }

    @Override
    protected Class<BinaryResource> getTargetObjectClass() {
        return BinaryResource.class;
    }

}
