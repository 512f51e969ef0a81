/*
 * Builds horizontal layouts. afterPropertiesSet creates the HorizontalLayout, and the mixed-in
 * size and style setters change it at once and return the builder for chaining. Prototype scope
 * gives each lookup a new builder, and so a new layout once afterPropertiesSet has run.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

import org.seldania.vaadin.builder.base.HasSizeBuilder;
import org.seldania.vaadin.builder.base.HasStyleBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class HorizontalLayoutBuilder extends SeldaniaComponentBuilder<HorizontalLayout, HorizontalLayoutBuilder>
		implements HasSizeBuilder<HorizontalLayoutBuilder, HorizontalLayout>, HasStyleBuilder<HorizontalLayoutBuilder, HorizontalLayout> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new HorizontalLayout();
	}

	@Override
	public HorizontalLayout build() {
		// Concrete, so that callers declaring the result with var get a HorizontalLayout.
		return super.build();
	}
}
