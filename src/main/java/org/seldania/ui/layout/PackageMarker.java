package org.seldania.ui.layout;

/**
 * Marker that identifies that this package has Spring Components.
 */
public interface PackageMarker {

}
