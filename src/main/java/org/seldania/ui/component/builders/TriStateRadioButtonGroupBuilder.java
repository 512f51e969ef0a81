/*
 * Builds a TriStateRadioButtonGroup bean taken from the application context during Spring
 * initialization. Besides the shared builder steps, it lets callers supply a component renderer
 * for the group's Status values.
 */
package org.seldania.ui.component.builders;

import com.vaadin.flow.data.renderer.ComponentRenderer;

import org.seldania.ui.component.TriStateRadioButtonGroup;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TriStateRadioButtonGroupBuilder extends SeldaniaComponentBuilder<TriStateRadioButtonGroup, TriStateRadioButtonGroupBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = this.applicationContext.getBean(TriStateRadioButtonGroup.class);
	}

	/**
	 * The renderer maps each TriStateRadioButtonGroup.Status to the component shown for it. The
	 * wildcard accepts a renderer producing any Vaadin Component subtype.
	 */
	public TriStateRadioButtonGroupBuilder setRenderer(ComponentRenderer<? extends com.vaadin.flow.component.Component, TriStateRadioButtonGroup.Status> renderer) {
		this.getComponent().setRenderer(renderer);
		return this;
	}
}
