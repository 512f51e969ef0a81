package org.seldania.ui.component.snapshot;

/**
 * Interface used as a marker in order to make automatic package scanning work outside a package of a class that is
 * referenced from the rest of the system.
 */
public interface PackageMarker {
}
