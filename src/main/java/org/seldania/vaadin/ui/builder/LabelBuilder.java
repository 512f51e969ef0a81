/*
 * Prototype bean that creates a new NativeLabel after injection; the element has text, so in build
 * a label set on the builder becomes that text.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.html.NativeLabel;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class LabelBuilder extends SeldaniaComponentBuilder<NativeLabel, LabelBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new NativeLabel();
	}
}
