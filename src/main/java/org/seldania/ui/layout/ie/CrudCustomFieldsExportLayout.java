/*
 * Registers one export column for each labelled attribute definition of the entity class; the
 * column header is the label in the current locale's language, and each cell is read by parsing
 * the entity's custom-fields string.
 */
package org.seldania.ui.layout.ie;

import java.util.List;
import java.util.function.Function;

import org.seldania.model.ModelAttributeDef;
import org.seldania.model.entity.BasicModel;
import org.seldania.services.ModelDefService;
import org.seldania.ui.layout.crud.CustomFields;
import org.seldania.ui.layout.crud.ie.CrudExportLayout;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class CrudCustomFieldsExportLayout<T extends BasicModel<?>> extends CrudExportLayout<T> {
	private static final long serialVersionUID = 1L;

	@Autowired
	private ModelDefService modelDefServices;

	protected void addCustomFiedsExportableColumns(final Function<T, String> customFieldsProvider) {
		// The definitions are looked up once per call by class name, and the same list is reused
		// to parse every row.
		final List<ModelAttributeDef> modelAttributeDefs = this.modelDefServices.getModelAttributeDefs(this.tClazz.getName());
		modelAttributeDefs.stream().forEach(modelAttributeDef -> {
			// Attributes without a label get no column.
			if (modelAttributeDef.getLabel() != null) {
				this.addExportableColumn(new ExportableColumn(
						() -> modelAttributeDef.getLabel().get(this.messageSource.getLocale().getLanguage()),
						entity -> {
							final String customFieldsString = customFieldsProvider.apply(entity);
							// The string is parsed again for every cell, so a row with three
							// custom columns is parsed three times.
							final CustomFields customFields = CustomFields.parse(modelAttributeDefs, customFieldsString);
							return customFields.getValue(modelAttributeDef);
						}));
			}
		});
	}
}
