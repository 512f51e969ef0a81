/*
 * Prototype-scoped builder bean whose afterPropertiesSet creates the Anchor that the builder
 * configures, one per builder instance.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.html.Anchor;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class AnchorBuilder extends SeldaniaComponentBuilder<Anchor, AnchorBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new Anchor();
	}
}
