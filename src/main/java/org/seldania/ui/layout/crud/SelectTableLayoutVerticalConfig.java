/*
 * Places the parts of a select layout inside split layouts that fill its remaining space. The
 * table wrapper goes into one split pane, and when a search panel exists that pane is nested as
 * the second pane beside it. Widths give the search 30% and the table 70% while searching;
 * otherwise the table gets 100% and the splitter is marked hidden.
 */
package org.seldania.ui.layout.crud;

import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.splitlayout.SplitLayout;

public class SelectTableLayoutVerticalConfig extends SelectTableLayoutConfig {

	@Override
	public void initialize(final SelectTableLayout<?, ?, ?> selectTableLayout) {
		if (selectTableLayout.getToolBar() != null) {
			selectTableLayout.add(selectTableLayout.getToolBar());
		}

		final SplitLayout tableDetailsLayout = new SplitLayout();
		tableDetailsLayout.setSizeFull();
		tableDetailsLayout.addToPrimary(selectTableLayout.getTableWrapper());

		if (selectTableLayout.getSearchLayout() != null) {
			final SplitLayout searchContentsLayout = new SplitLayout();
			searchContentsLayout.setSizeFull();
			searchContentsLayout.addToPrimary(selectTableLayout.getSearchLayout());
			searchContentsLayout.addToSecondary(tableDetailsLayout);
			// addAndExpand lets the split layout take the space left after the tool bar.
			selectTableLayout.addAndExpand(searchContentsLayout);
		} else {
			selectTableLayout.addAndExpand(tableDetailsLayout);
		}

		// Widths are applied right away, so the search panel, which starts hidden, begins at 0%
		// width.
		this.applyDefaultTo(selectTableLayout);
	}

	@Override
	public void applyDefaultTo(final SelectTableLayout<?, ?, ?> selectTableLayout) {
		if (selectTableLayout.getSearchLayout() != null) {
			if (selectTableLayout.isSearchVisible()) {
				selectTableLayout.getSearchLayout().setWidth(30, Unit.PERCENTAGE);
				// The cast relies on initialize having put the search panel directly into a
				// SplitLayout. The hide-splitter class is removed while searching and added back
				// when the panel is hidden.
				selectTableLayout.getSearchLayout().getParent().ifPresent(p -> ((SplitLayout) p).removeClassName("hide-splitter"));
				selectTableLayout.getTableWrapper().setWidth(70, Unit.PERCENTAGE);
			} else {
				selectTableLayout.getSearchLayout().setWidth(0, Unit.PERCENTAGE);
				selectTableLayout.getSearchLayout().getParent().ifPresent(p -> ((SplitLayout) p).addClassName("hide-splitter"));
				selectTableLayout.getTableWrapper().setWidth(100, Unit.PERCENTAGE);
			}
		} else {
			// Without a search layout the table takes the full width
			selectTableLayout.getTableWrapper().setWidth(100, Unit.PERCENTAGE);
		}

	}

}
