/*
 * Prototype bean that creates a new RadioButtonGroup of the given item type after injection, so
 * each lookup yields its own group for the inherited setters and build.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.radiobutton.RadioButtonGroup;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class RadioButtonGroupBuilder<T> extends SeldaniaComponentBuilder<RadioButtonGroup<T>, RadioButtonGroupBuilder<T>> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new RadioButtonGroup<>();
	}
}
