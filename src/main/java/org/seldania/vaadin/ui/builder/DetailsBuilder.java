/*
 * Prototype-scoped builder bean whose afterPropertiesSet creates a Details component, a summary
 * that expands to show its content.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.details.Details;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class DetailsBuilder extends SeldaniaComponentBuilder<Details, DetailsBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new Details();
	}
}
