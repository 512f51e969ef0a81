/*
 * Prototype bean that creates a new NumberField after injection, so each lookup yields its own
 * field, which the inherited build labels and shows or hides.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.textfield.NumberField;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class NumberFieldBuilder extends SeldaniaComponentBuilder<NumberField, NumberFieldBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new NumberField();
	}
}
