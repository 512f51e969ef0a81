/*
 * Spring prototype bean that makes the localized field use a full-size text field, built by the
 * injected builder factory, for every language.
 */
package org.seldania.ui.component;

import com.vaadin.flow.component.textfield.TextField;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class LocalizedTextField extends LocalizedField<TextField> {
	private static final long serialVersionUID = 1L;

	@Override
	protected TextField createBasicField() {
		return this.componentBuilderFactory.createTextFieldBuilder().setSizeFull().build();
	}

}
