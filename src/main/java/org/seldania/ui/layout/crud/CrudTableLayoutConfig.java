/*
 * Hooks that arrange a CrudTableLayout once after it is built, then for default or
 * maximized-details views.
 */
package org.seldania.ui.layout.crud;

public abstract class CrudTableLayoutConfig {
  public abstract void initialize(CrudTableLayout<?, ?, ?> tableLayout);
  public abstract void applyDefaultTo(CrudTableLayout<?, ?, ?> tableLayout);
  public abstract void applyMaximizedDetailsTo(CrudTableLayout<?, ?, ?> tableLayout);
}
