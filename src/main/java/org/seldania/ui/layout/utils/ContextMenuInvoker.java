/*
 * Gets the object a context menu was shown for when its action is clicked.
 */
package org.seldania.ui.layout.utils;

public interface ContextMenuInvoker {
	public void contextMenuCallBack(Object relatedObject);
}
