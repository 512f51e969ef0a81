/*
 * Mix-in for builders of value-holding components; it declares only the component accessor.
 */
package org.seldania.vaadin.builder.base;

import com.vaadin.flow.component.HasValue;

public interface HasValueBuilder<BUILDER, COMPONENT extends HasValue<?, ?>> {

	COMPONENT getComponent();
}
