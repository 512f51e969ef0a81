/*
 * Prototype-scoped builder bean whose afterPropertiesSet creates a BigDecimalField, a text field
 * holding decimal numbers, for the builder to configure.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.textfield.BigDecimalField;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class BigDecimalFieldBuilder extends SeldaniaComponentBuilder<BigDecimalField, BigDecimalFieldBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new BigDecimalField();
	}
}
