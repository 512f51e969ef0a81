/*
 * Declares no members, so it adds no behaviour to any type that implements it.
 */
package org.seldania.ui.security;

public interface PackageMarker {
}
