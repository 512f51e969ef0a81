package org.seldania.vaadin.components;

public interface SeldaniaComponentConstants {

	/**
	 * How many of the 12 columns of a SeldaniaFormLayout a component spans.
	 */
	enum ComponentColspan {
		THREE_COLUMNS(3), SIX_COLUMNS(6), TWELVE_COLUMNS(12), FULL_WIDTH(12);

		private final int columns;

		ComponentColspan(final int columns) {
			this.columns = columns;
		}

		public int getColumns() {
			return this.columns;
		}
	}
}
