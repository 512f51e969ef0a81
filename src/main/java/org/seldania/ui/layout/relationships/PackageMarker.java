package org.seldania.ui.layout.relationships;

/**
 * Just a marker for package-info files.
 */
public class PackageMarker {
}
