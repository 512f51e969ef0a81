package org.seldania.ui.view;

/**
 * Marker type for this package.
 */
public interface PackageMarker {

}
