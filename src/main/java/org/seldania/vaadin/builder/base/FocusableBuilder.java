/*
 * Mix-in for builders of focusable components; it declares only the component accessor.
 */
package org.seldania.vaadin.builder.base;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Focusable;

public interface FocusableBuilder<BUILDER, COMPONENT extends Focusable<FOCUSABLE>, FOCUSABLE extends Component> {

	COMPONENT getComponent();
}
