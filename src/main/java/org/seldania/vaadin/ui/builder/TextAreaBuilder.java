/*
 * Prototype bean that creates a new TextArea after injection, so each lookup yields its own area,
 * which the inherited build labels and shows or hides.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.textfield.TextArea;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TextAreaBuilder extends SeldaniaComponentBuilder<TextArea, TextAreaBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new TextArea();
	}
}
