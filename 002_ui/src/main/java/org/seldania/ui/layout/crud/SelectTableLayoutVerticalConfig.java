package org.seldania.ui.layout.crud;

import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.splitlayout.SplitLayout;

/**
 * Toolbar on top, then the search panel and the table side by side in split layouts.
 */
public class SelectTableLayoutVerticalConfig extends SelectTableLayoutConfig {

	@Override
	public void initialize(final SelectTableLayout<?, ?, ?> crudTableLayout) {
		if (crudTableLayout.getToolBar() != null) {
			crudTableLayout.add(crudTableLayout.getToolBar());
		}

		final SplitLayout tableDetailsLayout = new SplitLayout();
		tableDetailsLayout.setSizeFull();
		tableDetailsLayout.addToPrimary(crudTableLayout.getTableWrapper());

		// Nested split: search as primary, the table split as secondary. Without search only the
		// table split is added.
		if (crudTableLayout.getSearchLayout() != null) {
			final SplitLayout searchContentsLayout = new SplitLayout();
			searchContentsLayout.setSizeFull();
			searchContentsLayout.addToPrimary(crudTableLayout.getSearchLayout());
			searchContentsLayout.addToSecondary(tableDetailsLayout);
			crudTableLayout.addAndExpand(searchContentsLayout);
		} else {
			crudTableLayout.addAndExpand(tableDetailsLayout);
		}

		// The search panel starts hidden, so the first sizing gives the table 100% of the width.
		this.applyDefaultTo(crudTableLayout);
	}

	@Override
	public void applyDefaultTo(final SelectTableLayout<?, ?, ?> crudTableLayout) {
		if (crudTableLayout.getSearchLayout() != null) {
			if (crudTableLayout.isSearchVisible()) {
				crudTableLayout.getSearchLayout().setWidth(30, Unit.PERCENTAGE);
				// The parent is the search split created in initialize(), which makes the cast
				// hold. The class "hide-splitter" is removed while search is shown and added while
				// it is hidden.
				crudTableLayout.getSearchLayout().getParent().ifPresent(p -> ((SplitLayout) p).removeClassName("hide-splitter"));
				crudTableLayout.getTableWrapper().setWidth(70, Unit.PERCENTAGE);
			} else {
				crudTableLayout.getSearchLayout().setWidth(0, Unit.PERCENTAGE);
				crudTableLayout.getSearchLayout().getParent().ifPresent(p -> ((SplitLayout) p).addClassName("hide-splitter"));
				crudTableLayout.getTableWrapper().setWidth(100, Unit.PERCENTAGE);
			}
		} else {
			// Without a search layout the table takes the full width
			crudTableLayout.getTableWrapper().setWidth(100, Unit.PERCENTAGE);
		}

	}

}
