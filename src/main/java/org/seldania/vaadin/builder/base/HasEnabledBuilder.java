/*
 * Mix-in whose setEnabled acts on the component at once and returns the builder, cast unchecked to
 * BUILDER, for chaining.
 */
package org.seldania.vaadin.builder.base;

import com.vaadin.flow.component.HasEnabled;

@SuppressWarnings("unchecked")
public interface HasEnabledBuilder<BUILDER, COMPONENT extends HasEnabled> {

	COMPONENT getComponent();

	default BUILDER setEnabled(final boolean enabled) {
		this.getComponent().setEnabled(enabled);
		return (BUILDER) this;
	}
}
