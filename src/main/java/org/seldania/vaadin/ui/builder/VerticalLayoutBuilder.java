/*
 * Prototype bean that creates a new VerticalLayout after injection, so each lookup yields its own
 * layout for the inherited setters and build.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class VerticalLayoutBuilder extends SeldaniaComponentBuilder<VerticalLayout, VerticalLayoutBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new VerticalLayout();
	}
}
