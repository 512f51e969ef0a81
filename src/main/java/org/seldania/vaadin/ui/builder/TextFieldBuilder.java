/*
 * Prototype bean that creates a new TextField after injection, so each lookup yields its own
 * field, which the inherited build labels and shows or hides, with the size builder interface
 * added.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.textfield.TextField;

import org.seldania.vaadin.builder.base.HasSizeBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TextFieldBuilder extends SeldaniaComponentBuilder<TextField, TextFieldBuilder>
		implements HasSizeBuilder<TextFieldBuilder, TextField> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new TextField();
	}
}
