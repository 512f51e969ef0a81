/*
 * Prototype bean that creates a new MultiSelectListBox of the given item type after injection, so
 * each lookup yields its own list for the inherited setters and build.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.listbox.MultiSelectListBox;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class MultiSelectListBoxBuilder<T> extends SeldaniaComponentBuilder<MultiSelectListBox<T>, MultiSelectListBoxBuilder<T>> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new MultiSelectListBox<>();
	}
}
