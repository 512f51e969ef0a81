/*
 * Prototype-scoped builder bean whose afterPropertiesSet creates the Checkbox that the builder
 * configures, one per builder instance.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.checkbox.Checkbox;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CheckBoxBuilder extends SeldaniaComponentBuilder<Checkbox, CheckBoxBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new Checkbox();
	}
}
