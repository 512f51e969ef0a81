/*
 * Prototype bean that creates a new Paragraph after injection; in build, a label set on the
 * builder becomes the paragraph's text.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.html.Paragraph;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ParagraphBuilder extends SeldaniaComponentBuilder<Paragraph, ParagraphBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new Paragraph();
	}
}
