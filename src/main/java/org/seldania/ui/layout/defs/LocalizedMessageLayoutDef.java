/*
 * Defines the backoffice CRUD grid for localized messages. Each row shows the message key and its
 * value in the current locale, and LocalizedMessageDetailsLayout is used for a selected row.
 */
package org.seldania.ui.layout.defs;

import org.seldania.model.entity.LocalizedMessage;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.LocalizedObjectService;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.seldania.ui.layout.details.LocalizedMessageDetailsLayout;

@LayoutDefComponent
public class LocalizedMessageLayoutDef extends ModelLayoutDef<LocalizedMessage> {
	
	public LocalizedMessageLayoutDef(LocalizedMessageService messageSource, LocalizedObjectService localizedObjectService) {
		super(messageSource, localizedObjectService);
	}

	@Override
	public CrudLayoutDef<LocalizedMessage, LocalizedMessage> getBackofficeLayoutDef() {
		// The Key and Value captions are literal strings and are not looked up through
		// messageSource. The value column reads the entry for messageSource.getLocale() each time
		// the provider runs, so it follows the current locale. If getValue() returns null, the
		// lambda throws. Both columns call setOrderAsc.
		return CrudLayoutDef.<LocalizedMessage, LocalizedMessage>builderEntity().setId("localizedMessage")
        		.setNameSupplier(() -> messageSource.getMessage("table.localizedMessages"))
        		.modelGridDef()
        			.setEntityClass(LocalizedMessage.class)
        			.columnDef()
        				.setId("key").setCaptionSupplier(() -> "Key")
        				.setValueProvider(LocalizedMessage::getKey)
        				.setOrderAsc()
        			.end()
        			.columnDef()
        				.setId("value").setCaptionSupplier(() -> "Value")
        				.setValueProvider(localizedMessage -> localizedMessage.getValue().get(messageSource.getLocale()))
        				.setOrderAsc()
        			.end()
        			.detailsLayoutClass(LocalizedMessageDetailsLayout.class)
        		.end()
                .tableLayoutVerticalConfig()
        .build();
	}
	
	@Override
	public Class<LocalizedMessage> getModelClass() {
		return LocalizedMessage.class;
	}
}
