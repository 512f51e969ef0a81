package org.seldania.vaadin.builder.base;

import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.Unit;

/**
 * Mix-in for builders of sized components. The setters act on the component at once and return
 * the builder for chaining.
 */
@SuppressWarnings("unchecked")
public interface HasSizeBuilder<BUILDER, COMPONENT extends HasSize> {

	COMPONENT getComponent();

	default BUILDER setWidth(final float width, final Unit unit) {
		this.getComponent().setWidth(width, unit);
		return (BUILDER) this;
	}

	default BUILDER setHeight(final float height, final Unit unit) {
		this.getComponent().setHeight(height, unit);
		return (BUILDER) this;
	}

	default BUILDER setSizeFull() {
		this.getComponent().setSizeFull();
		return (BUILDER) this;
	}
}
