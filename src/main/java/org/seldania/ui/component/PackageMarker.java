package org.seldania.ui.component;

/**
 * A marker interface for this package.
 */
public interface PackageMarker {
}
