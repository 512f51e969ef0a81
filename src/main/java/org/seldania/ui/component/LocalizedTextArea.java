/*
 * Localized field that edits each language's text in a multi-line TextArea made by the component
 * builder factory; as a prototype, each bean request yields a new field.
 */
package org.seldania.ui.component;

import com.vaadin.flow.component.textfield.TextArea;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class LocalizedTextArea extends LocalizedField<TextArea> {
	private static final long serialVersionUID = 1L;

	@Override
	protected TextArea createBasicField() {
		// Full width, as the text fields of LocalizedTextField.
		final TextArea textArea = this.componentBuilderFactory.createTextAreaBuilder().build();
		textArea.setWidthFull();
		return textArea;
	}

}
