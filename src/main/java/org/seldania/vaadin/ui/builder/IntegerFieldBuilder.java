/*
 * Prototype bean that creates a new IntegerField after injection, so each lookup yields its own
 * field, which the inherited build labels and shows or hides.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.textfield.IntegerField;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class IntegerFieldBuilder extends SeldaniaComponentBuilder<IntegerField, IntegerFieldBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new IntegerField();
	}
}
