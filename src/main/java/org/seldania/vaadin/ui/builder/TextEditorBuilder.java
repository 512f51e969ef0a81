/*
 * Prototype bean that creates a new WysiwygE editor after injection, so each lookup yields its own
 * editor for the inherited setters and build.
 */
package org.seldania.vaadin.ui.builder;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.vaadin.pekka.WysiwygE;

@Component
@Scope("prototype")
public class TextEditorBuilder extends SeldaniaComponentBuilder<WysiwygE, TextEditorBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new WysiwygE();
	}
}
