/*
 * Prototype bean that creates a new ListBox of the given item type after injection, so each lookup
 * yields its own list for the inherited setters.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.listbox.ListBox;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ListBoxBuilder<T> extends SeldaniaComponentBuilder<ListBox<T>, ListBoxBuilder<T>> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new ListBox<>();
	}
}
