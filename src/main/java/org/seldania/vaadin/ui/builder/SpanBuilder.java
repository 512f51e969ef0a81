/*
 * Prototype bean that creates a new Span after injection; in build, a label set on the builder
 * becomes the span's text, and the style and text builder interfaces act on this same instance.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.html.Span;

import org.seldania.vaadin.builder.base.HasStyleBuilder;
import org.seldania.vaadin.builder.base.HasTextBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SpanBuilder extends SeldaniaComponentBuilder<Span, SpanBuilder>
		implements HasStyleBuilder<SpanBuilder, Span>, HasTextBuilder<SpanBuilder, Span> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new Span();
	}
}
