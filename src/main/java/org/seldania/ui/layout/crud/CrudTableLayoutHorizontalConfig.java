/*
 * Stacks a CrudTableLayout's tool bar, search layout, table wrapper and, when present, details
 * layout top to bottom. It then splits the height between them as percentages, depending on
 * whether search or details is showing.
 */
package org.seldania.ui.layout.crud;

import com.vaadin.flow.component.Unit;

import java.util.Optional;

public class CrudTableLayoutHorizontalConfig extends CrudTableLayoutConfig {

	@Override
	public void initialize(final CrudTableLayout<?, ?, ?> crudTableLayout) {
		crudTableLayout.add(crudTableLayout.getToolBar());

		crudTableLayout.add(crudTableLayout.getSearchLayout());

		crudTableLayout.add(crudTableLayout.getTableWrapper());

		// The details layout may be null, so it is added only when present; the other three parts
		// are added in every case.
		Optional.ofNullable(crudTableLayout.getDetailsLayout()).ifPresent(o -> crudTableLayout.add(o));
	}

	@Override
	public void applyDefaultTo(final CrudTableLayout<?, ?, ?> crudTableLayout) {
		// Search is checked first, so when both search and details are visible the search gets
		// 40%, the table 60% and details 0%.
		if (crudTableLayout.isSearchVisible()) {
			crudTableLayout.getSearchLayout().setHeight(40, Unit.PERCENTAGE);
			crudTableLayout.getTableWrapper().setHeight(60, Unit.PERCENTAGE);
			Optional.ofNullable(crudTableLayout.getDetailsLayout()).ifPresent(o -> o.setHeight(0, Unit.PERCENTAGE));
		} else if (crudTableLayout.isDetailsVisible()) {
			crudTableLayout.getSearchLayout().setHeight(0, Unit.PERCENTAGE);
			crudTableLayout.getTableWrapper().setHeight(40, Unit.PERCENTAGE);
			crudTableLayout.getDetailsLayout().setHeight(60, Unit.PERCENTAGE);
			Optional.ofNullable(crudTableLayout.getDetailsLayout()).ifPresent(o -> o.setHeight(60, Unit.PERCENTAGE));
		} else {
			// When neither panel is showing, the table takes the full 100% height.
			crudTableLayout.getSearchLayout().setHeight(0, Unit.PERCENTAGE);
			crudTableLayout.getTableWrapper().setHeight(100, Unit.PERCENTAGE);
			Optional.ofNullable(crudTableLayout.getDetailsLayout()).ifPresent(o -> o.setHeight(0, Unit.PERCENTAGE));
		}
	}

	@Override
	public void applyMaximizedDetailsTo(final CrudTableLayout<?, ?, ?> crudTableLayout) {
		// Only the details height is raised to 100%; the other parts keep whatever heights were
		// set before.
		Optional.ofNullable(crudTableLayout.getDetailsLayout()).ifPresent(o -> o.setHeight(100, Unit.PERCENTAGE));
	}
}
