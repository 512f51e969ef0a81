/*
 * Builds grids over rows of type T. afterPropertiesSet creates the Grid; the mixed-in size setters
 * and the selection, height and theme setters here change it at once, and each returns the builder
 * for chaining.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;

import org.seldania.vaadin.builder.base.HasSizeBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * build is not overridden: the inherited generic build gives callers their Grid or ModelGrid type.
 */
@Component
@Scope("prototype")
public class GridBuilder<T> extends SeldaniaComponentBuilder<Grid<T>, GridBuilder<T>>
		implements HasSizeBuilder<GridBuilder<T>, Grid<T>> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new Grid<>();
	}

	public GridBuilder<T> setSelectionMode(final Grid.SelectionMode selectionMode) {
		this.instance.setSelectionMode(selectionMode);
		return this;
	}

	/**
	 * With true, the grid grows to show every row instead of scrolling within a fixed height.
	 */
	public GridBuilder<T> setAllRowsVisible(final boolean allRowsVisible) {
		this.instance.setAllRowsVisible(allRowsVisible);
		return this;
	}

	public GridBuilder<T> addThemeVariants(final GridVariant... variants) {
		this.instance.addThemeVariants(variants);
		return this;
	}
}
