/*
 * Builds a CrudDetailsPanel for fluent setup. afterPropertiesSet fetches the panel from the Spring
 * context and initializes it, and each setter then forwards its value to that panel through
 * getComponent. Size, style and text setters come from the three builder interfaces, typed to
 * return this builder. The panel exists only once Spring has run afterPropertiesSet, so the
 * builder has to be obtained from the context, as the component builder factory does, before any
 * setter is used.
 */
package org.seldania.ui.component.builders;

import org.seldania.ui.layout.crud.CrudDetailsPanel;
import org.seldania.vaadin.builder.base.HasSizeBuilder;
import org.seldania.vaadin.builder.base.HasStyleBuilder;
import org.seldania.vaadin.builder.base.HasTextBuilder;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every lookup its own builder, and with it its own newly fetched panel.
 */
@Component
@Scope("prototype")
public class CrudDetailsPanelBuilder extends SeldaniaComponentBuilder<CrudDetailsPanel, CrudDetailsPanelBuilder>
		implements
		HasSizeBuilder<CrudDetailsPanelBuilder, CrudDetailsPanel>,
		HasStyleBuilder<CrudDetailsPanelBuilder, CrudDetailsPanel>,
		HasTextBuilder<CrudDetailsPanelBuilder, CrudDetailsPanel> {

	@Override
	public void afterPropertiesSet() throws Exception {
		// Fetched by the bean name "crudDetailsPanel". It is always initialized in one-column
		// format, so this builder cannot produce another format.
		this.instance = this.applicationContext.getBean("crudDetailsPanel", CrudDetailsPanel.class);
		this.instance.initialize(CrudDetailsPanel.Format.OneColumn);
	}

	/**
	 * Each setter changes the panel immediately and returns this for chaining.
	 */
	public CrudDetailsPanelBuilder setName(final String name) {
		this.getComponent().setName(name);
		return this;
	}

	public CrudDetailsPanelBuilder setSecurityId(final String securityId) {
		this.getComponent().setSecurityId(securityId);
		return this;
	}

	/**
	 * Takes the component whose visibility changes as well as the flag, so it is not the
	 * one-argument setVisible of a Vaadin component; the panel itself decides how the flag is
	 * applied to that component.
	 */
	public CrudDetailsPanelBuilder setVisible(final com.vaadin.flow.component.Component component, final boolean visible) {
		this.getComponent().setVisible(component, visible);
		return this;
	}

	/**
	 * Like the other setters, this acts on the live panel, so calling it after build still changes
	 * the returned panel.
	 */
	public CrudDetailsPanelBuilder setCaptionsBold(final boolean captionsBold) {
		this.getComponent().setCaptionsBold(captionsBold);
		return this;
	}
}
