/*
 * Prototype bean that creates a new PasswordField after injection, so each lookup yields its own
 * field, which the inherited build labels and shows or hides.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.textfield.PasswordField;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class PasswordFieldBuilder extends SeldaniaComponentBuilder<PasswordField, PasswordFieldBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new PasswordField();
	}
}
