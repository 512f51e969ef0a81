/*
 * Mix-in for styled components: addClassName keeps the classes already set, while setClassName
 * replaces them all with the given one; both return the builder.
 */
package org.seldania.vaadin.builder.base;

import com.vaadin.flow.component.HasStyle;

@SuppressWarnings("unchecked")
public interface HasStyleBuilder<BUILDER, COMPONENT extends HasStyle> {

	COMPONENT getComponent();

	default BUILDER addClassName(final String className) {
		this.getComponent().addClassName(className);
		return (BUILDER) this;
	}

	default BUILDER setClassName(final String className) {
		this.getComponent().setClassName(className);
		return (BUILDER) this;
	}
}
