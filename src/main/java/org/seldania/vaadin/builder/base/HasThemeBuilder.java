/*
 * Mix-in for builders of themable components; it declares only the component accessor.
 */
package org.seldania.vaadin.builder.base;

import com.vaadin.flow.component.HasTheme;

public interface HasThemeBuilder<BUILDER, COMPONENT extends HasTheme> {

	COMPONENT getComponent();
}
