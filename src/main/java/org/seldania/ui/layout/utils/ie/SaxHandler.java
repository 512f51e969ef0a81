/*
 * A SAX DefaultHandler whose subclasses must return their list of Model entities through getList.
 */
package org.seldania.ui.layout.utils.ie;

import java.util.List;

import org.seldania.model.entity.Model;
import org.xml.sax.helpers.DefaultHandler;

@Deprecated
public abstract class SaxHandler<T extends Model> extends DefaultHandler {
	protected abstract List<T> getList();
}
