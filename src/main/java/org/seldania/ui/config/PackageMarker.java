package org.seldania.ui.config;

/**
 * Marker that identifies that this package has Spring Components.
 */
public interface PackageMarker {

}
