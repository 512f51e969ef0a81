/*
 * Localized field that edits each language's text in a WysiwygE rich-text editor from the builder
 * factory, with a new instance per bean request.
 */
package org.seldania.ui.component;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.vaadin.pekka.WysiwygE;

@Component
@Scope("prototype")
public class LocalizedTextEditor extends LocalizedField<WysiwygE> {
	private static final long serialVersionUID = 1L;

	@Override
	protected WysiwygE createBasicField() {
		return this.componentBuilderFactory.createTextEditorBuilder().build();
	}

}
