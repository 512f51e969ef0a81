/*
 * Builds combo boxes over items of type T. afterPropertiesSet creates the ComboBox; the mixed-in
 * size setters and setRenderer change it at once and return the builder for chaining.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.data.renderer.Renderer;

import org.seldania.vaadin.builder.base.HasSizeBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ComboBoxBuilder<T> extends SeldaniaComponentBuilder<ComboBox<T>, ComboBoxBuilder<T>>
		implements HasSizeBuilder<ComboBoxBuilder<T>, ComboBox<T>> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new ComboBox<>();
	}

	/**
	 * The renderer controls how each item is drawn in the dropdown list.
	 */
	public ComboBoxBuilder<T> setRenderer(final Renderer<T> renderer) {
		this.instance.setRenderer(renderer);
		return this;
	}
}
