/*
 * Prototype-scoped builder bean whose afterPropertiesSet creates the H3 heading that the builder
 * configures.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.html.H3;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class H3Builder extends SeldaniaComponentBuilder<H3, H3Builder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new H3();
	}
}
