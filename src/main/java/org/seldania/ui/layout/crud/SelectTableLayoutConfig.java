/*
 * Strategy that places a SelectTableLayout's parts and resizes them when search visibility
 * changes.
 */
package org.seldania.ui.layout.crud;

public abstract class SelectTableLayoutConfig {

	public abstract void initialize(SelectTableLayout<?, ?, ?> selectTableLayout);

	public abstract void applyDefaultTo(SelectTableLayout<?, ?, ?> selectTableLayout);

}
