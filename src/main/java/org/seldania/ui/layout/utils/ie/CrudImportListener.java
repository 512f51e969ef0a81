/*
 * Declares one no-argument callback, importSucceeded, that returns nothing.
 */
package org.seldania.ui.layout.utils.ie;

@Deprecated
public interface CrudImportListener {
	
	public void importSucceeded();
	
}
