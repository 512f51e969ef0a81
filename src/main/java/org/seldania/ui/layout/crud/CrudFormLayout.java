/*
 * Adds nothing to CrudLayout; the annotation marks it for removal.
 */
package org.seldania.ui.layout.crud;

@Deprecated(forRemoval = true)
public abstract class CrudFormLayout<T> extends CrudLayout<T> {

}
