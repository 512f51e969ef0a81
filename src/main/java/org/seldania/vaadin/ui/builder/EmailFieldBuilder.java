/*
 * Prototype-scoped builder bean whose afterPropertiesSet creates an EmailField, a text field that
 * checks its input against an e-mail address format.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.textfield.EmailField;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class EmailFieldBuilder extends SeldaniaComponentBuilder<EmailField, EmailFieldBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new EmailField();
	}
}
