/*
 * Mix-in for builders of validating components; it declares only the component accessor.
 */
package org.seldania.vaadin.builder.base;

import com.vaadin.flow.component.HasValidation;

public interface HasValidationBuilder<BUILDER, COMPONENT extends HasValidation> {

	COMPONENT getComponent();
}
