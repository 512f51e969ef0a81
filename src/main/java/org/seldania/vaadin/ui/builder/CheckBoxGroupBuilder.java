/*
 * Builder for a group of checkboxes over items of type T; afterPropertiesSet creates the group,
 * which takes T from the builder's own type argument.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.checkbox.CheckboxGroup;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CheckBoxGroupBuilder<T> extends SeldaniaComponentBuilder<CheckboxGroup<T>, CheckBoxGroupBuilder<T>> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new CheckboxGroup<>();
	}
}
