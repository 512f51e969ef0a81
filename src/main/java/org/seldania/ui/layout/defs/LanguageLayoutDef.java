/*
 * Defines the backoffice CRUD grid for Language entities, where the entity itself is the row type.
 * The grid has five columns and uses LanguageDetailsLayout for a selected row.
 */
package org.seldania.ui.layout.defs;

import org.seldania.model.entity.Language;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.LocalizedObjectService;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.seldania.ui.layout.details.LanguageDetailsLayout;
import org.seldania.ui.renderer.BooleanRenderer;

/**
 * Picked up as a Spring bean, and both services are passed in through the single constructor.
 */
@LayoutDefComponent
public class LanguageLayoutDef extends ModelLayoutDef<Language> {
    
	public LanguageLayoutDef(LocalizedMessageService messageSource, LocalizedObjectService localizedObjectService) {
		super(messageSource, localizedObjectService);
	}
	
	@Override
	public CrudLayoutDef<Language, Language> getBackofficeLayoutDef() {
		// builderEntity() fits here because the row type and the entity type are the same, so only
		// setEntityClass is given and no model class is set. The active and default columns set a
		// BooleanRenderer over isActive and isDefaultLanguage in place of a value provider.
		// tableLayoutVerticalConfig receives no add or search settings here, unlike the binary
		// resource definition.
		return CrudLayoutDef.<Language, Language>builderEntity().setId("language")
        		.setNameSupplier(() -> messageSource.getMessage("table.languages"))
        		.modelGridDef()
        			.setEntityClass(Language.class)
        			.columnDef()
        				.setId("name").setCaptionSupplier(() -> messageSource.getMessage("language.name"))
        				.setValueProvider(Language::getName)
        			.end()
    				.columnDef()
    					.setId("languageCode").setCaptionSupplier(() -> messageSource.getMessage("language.code"))
    					.setValueProvider(Language::getLanguageCode)
    				.end()
    				.columnDef()
    					.setId("countryCode").setCaptionSupplier(() -> messageSource.getMessage("language.countryCode"))
    					.setValueProvider(Language::getCountryCode)
    				.end()
            		.columnDef()
        				.setId("active").setCaptionSupplier(() -> messageSource.getMessage("language.active"))
        				.setRenderer(new BooleanRenderer<Language>(Language::isActive))
            		.end()
            		.columnDef()
        				.setId("default").setCaptionSupplier(() -> messageSource.getMessage("language.default"))
        				.setRenderer(new BooleanRenderer<Language>(Language::isDefaultLanguage))
            		.end()
        			.detailsLayoutClass(LanguageDetailsLayout.class)
        		.end()
                .tableLayoutVerticalConfig()
        .build();
	}
	
	/**
	 * Returns the entity class, which is also the grid's row type.
	 */
	@Override
	public Class<Language> getModelClass() {
		return Language.class;
	}
}
