/*
 * Mix-in whose setText replaces the component's text at once and returns the builder for chaining.
 */
package org.seldania.vaadin.builder.base;

import com.vaadin.flow.component.HasText;

@SuppressWarnings("unchecked")
public interface HasTextBuilder<BUILDER, COMPONENT extends HasText> {

	COMPONENT getComponent();

	default BUILDER setText(final String text) {
		this.getComponent().setText(text);
		return (BUILDER) this;
	}
}
