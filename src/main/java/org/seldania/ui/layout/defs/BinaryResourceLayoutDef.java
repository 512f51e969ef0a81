/*
 * Declares the backoffice CRUD screen for binary resources: a grid whose rows are
 * BinaryResourceTableView objects backed by the BinaryResource entity, with seven columns, a
 * details layout, and search and table layouts. Column captions are suppliers, so their text is
 * looked up through messageSource when the grid asks for it, not when the definition is built.
 */
package org.seldania.ui.layout.defs;

import java.util.Optional;

import org.seldania.model.entity.BinaryResource;
import org.seldania.model.view.BinaryResourceTableView;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.LocalizedObjectService;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.seldania.ui.layout.details.BinaryResourceDetailsLayout;
import org.seldania.ui.layout.search.BinaryResourceSearchLayout;
import org.seldania.ui.layout.table.BinaryResourceTableLayout;

@LayoutDefComponent
public class BinaryResourceLayoutDef extends BasicModelLayoutDef<BinaryResourceTableView, BinaryResource> {

	public BinaryResourceLayoutDef(LocalizedMessageService messageSource, LocalizedObjectService localizedObjectService) {
		super(messageSource, localizedObjectService);
	}

	@Override
	public CrudLayoutDef<BinaryResourceTableView, BinaryResource> getBackofficeLayoutDef() {
		// Uses builder() with two type parameters because the grid rows are the view type while
		// the entity class is set separately. setCountOnEntity(true) is passed to the grid
		// definition together with both classes. The timeStamp column maps a null timestamp to
		// null instead of passing it to DATETIME_FORMATTER. The imageNames column joins the names
		// with commas, so [a.png, b.png] shows as a.png,b.png, and a null list shows as -. The
		// table config turns adding off and search on, and BinaryResourceSearchLayout supplies the
		// search layout.
		return CrudLayoutDef.<BinaryResourceTableView, BinaryResource>builder().setId("binaryResource")
        		.setNameSupplier(() -> messageSource.getMessage("table.binaryResource"))
        		.modelGridDef()
	        		.setEntityClass(BinaryResource.class)
	        		.setModelClass(BinaryResourceTableView.class)
	        		.setCountOnEntity(true)
        			.columnDef()
	        			.setId("id").setCaptionSupplier(() -> messageSource.getMessage("generic.entity.id"))
	        			.setValueProvider(BinaryResourceTableView::getId)
	        		.end()
	        		.columnDef()
	        			.setId("fileName").setCaptionSupplier(() -> messageSource.getMessage("binaryresource.fileName"))
	        			.setValueProvider(BinaryResourceTableView::getFileName)
	        		.end()
        			.columnDef()
        				.setId("description").setCaptionSupplier(() -> messageSource.getMessage("binaryresource.description"))
        				.setValueProvider(BinaryResourceTableView::getDescription)
        			.end()
        			.columnDef()
        				.setId("fileLength").setCaptionSupplier(() -> messageSource.getMessage("binaryresource.fileLength"))
        				.setValueProvider(BinaryResourceTableView::getFileLength)
        			.end()
        			.columnDef()
        				.setId("mimeType").setCaptionSupplier(() -> messageSource.getMessage("binaryresource.mimeType"))
        				.setValueProvider(BinaryResourceTableView::getMimeType)
        			.end()
	        		.columnDef()
	        			.setId("timeStamp").setCaptionSupplier(() -> messageSource.getMessage("binaryresource.timeStamp"))
	        			.setValueProvider(binaryResource -> Optional.ofNullable(binaryResource.getTimeStamp()).map(t -> DATETIME_FORMATTER.format(t)).orElse(null))
	        		.end()

	        		.columnDef()
	    				.setId("imageNames").setCaptionSupplier(() -> messageSource.getMessage("binaryresource.images"))
	    				.setValueProvider(binaryResource -> Optional.ofNullable(binaryResource.getBinaryResourceImageNames()).map(names -> String.join(",", names)).orElse("-"))
        			.end()
	
        			.detailsLayoutClass(BinaryResourceDetailsLayout.class)
        		.end()
				.tableLayoutVerticalConfig()
					.setAddEnabled(false)
						.setSearchEnabled(true)
				.searchLayoutClass(BinaryResourceSearchLayout.class)
                .tableLayoutClass(BinaryResourceTableLayout.class)

        .build();
	}

	/**
	 * Returns the view class, not the entity class, to match the row type of the grid built above.
	 */
	@Override
	public Class<BinaryResourceTableView> getModelClass() {
		return BinaryResourceTableView.class;
	}

}
