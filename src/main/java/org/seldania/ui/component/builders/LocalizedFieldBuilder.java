package org.seldania.ui.component.builders;

import java.util.stream.Collectors;

import org.seldania.model.entity.Language;
import org.seldania.services.DatasourceServices;
import org.seldania.ui.component.LocalizedField;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the localized field builders. Subclasses fetch the field in afterPropertiesSet; build
 * gives it the active languages, then builds its content.
 */
public abstract class LocalizedFieldBuilder<F extends LocalizedField<?>> extends SeldaniaComponentBuilder<F, LocalizedFieldBuilder<F>> {

	@Autowired
	protected DatasourceServices datasourceServices;

	@Override
	public void afterPropertiesSet() throws Exception {
		// Nothing to set up before the subclass fetches its field.
	}

	public LocalizedFieldBuilder<F> setDisplayMode(final LocalizedField.DisplayMode displayMode) {
		this.getComponent().setDisplayMode(displayMode);
		return this;
	}

	@Override
	public F build() {
		// initContent needs the languages and the display mode, so it runs only here.
		this.instance.setLanguages(this.datasourceServices.getAll(Language.class).stream().filter(Language::isActive).collect(Collectors.toList()));
		this.instance.initContent();
		return super.build();
	}
}
