/*
 * Builds the back-office grid for binary resource images. getBackofficeLayoutDef returns a
 * CrudLayoutDef that shows each image's name, size, file length and MIME type, and opens
 * BinaryResourceImageDetailsLayout for a selected row. Column captions are supplied as lambdas, so
 * message keys are looked up only when a supplier runs. getModelClass returns the same class that
 * the grid uses as its entity class.
 */
package org.seldania.ui.layout.defs;

import org.seldania.model.entity.BinaryResourceImage;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.LocalizedObjectService;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.seldania.ui.layout.details.BinaryResourceImageDetailsLayout;

@LayoutDefComponent
public class BinaryResourceImageLayoutDef extends ModelLayoutDef<BinaryResourceImage> {

	/**
	 * Both services are handed to the superclass, and the caption lambdas below read messageSource
	 * from there instead of from a field declared in this class.
	 */
	public BinaryResourceImageLayoutDef(LocalizedMessageService messageSource, LocalizedObjectService localizedObjectService) {
		super(messageSource, localizedObjectService);
	}

	/**
	 * Only the vertical table configuration is applied. No search layout or table layout class is
	 * set, and the add and search flags keep the builder's defaults.
	 */
	@Override
	public CrudLayoutDef<BinaryResourceImage, BinaryResourceImage> getBackofficeLayoutDef() {
		// builderEntity is used because grid rows and edited objects are both BinaryResourceImage,
		// so no separate view type is mapped.
		return CrudLayoutDef.<BinaryResourceImage, BinaryResourceImage>builderEntity().setId("binaryResourceImage")
        		.setNameSupplier(() -> messageSource.getMessage("table.binaryResourceImage"))
        		.modelGridDef()
        			.setEntityClass(BinaryResourceImage.class)
        			.columnDef()
        				.setId("name").setCaptionSupplier(() -> messageSource.getMessage("binaryresourceimage.name"))
        				.setValueProvider(BinaryResourceImage::getName)
        			.end()
        			.columnDef()
    					.setId("description").setCaptionSupplier(() -> messageSource.getMessage("binaryresourceimage.size"))
    					.setValueProvider(BinaryResourceImage::getSize)
    				.end()
        			.columnDef()
        				.setId("fileLength").setCaptionSupplier(() -> messageSource.getMessage("binaryresourceimage.fileLength"))
        				.setValueProvider(BinaryResourceImage::getFileLength)
        			.end()
        			.columnDef()
        				.setId("mimeType").setCaptionSupplier(() -> messageSource.getMessage("binaryresourceimage.mimeType"))
        				.setValueProvider(BinaryResourceImage::getMimeType)
        			.end()

        			.detailsLayoutClass(BinaryResourceImageDetailsLayout.class)
        		.end()
                .tableLayoutVerticalConfig()
        .build();
	}

	/**
	 * Must match the entity class set on the grid, because the rows are entities here.
	 */
	@Override
	public Class<BinaryResourceImage> getModelClass() {
		return BinaryResourceImage.class;
	}

}
