/*
 * Prototype bean that creates a new TabSheet after injection, so each lookup yields its own sheet
 * for the inherited setters and build.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.tabs.TabSheet;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TabSheetBuilder extends SeldaniaComponentBuilder<TabSheet, TabSheetBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new TabSheet();
	}
}
