/*
 * Builds a BinaryResourceField taken from the Spring context; build runs the superclass build and
 * then returns that same field.
 */
package org.seldania.ui.component.builders;

import org.seldania.ui.component.BinaryResourceField;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class BinaryResourceFieldBuilder extends SeldaniaComponentBuilder<BinaryResourceField, BinaryResourceFieldBuilder>
		implements InitializingBean {

	@Override
	public void afterPropertiesSet() throws Exception {
		// Fetching the field from the context instead of constructing it lets the container inject
		// and initialise it.
		this.instance = this.applicationContext.getBean(BinaryResourceField.class);
	}

	@Override
	public BinaryResourceField build() {
		super.build();
		return this.instance;
	}

}
