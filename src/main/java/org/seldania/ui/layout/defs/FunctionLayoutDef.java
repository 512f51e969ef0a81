/*
 * Base class for layout definitions that are not built as entity grids. It re-declares
 * getBackofficeLayoutDef as abstract with the narrower CustomLayoutDef return type, so each
 * subclass must build a custom layout.
 */
package org.seldania.ui.layout.defs;

import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.LocalizedObjectService;
import org.seldania.ui.layout.CustomLayoutDef;

public abstract class FunctionLayoutDef extends AbstractLayoutDef {

	public FunctionLayoutDef(LocalizedMessageService messageSource, LocalizedObjectService localizedObjectService) {
		super(messageSource, localizedObjectService);
	}

	@Override
	public abstract CustomLayoutDef getBackofficeLayoutDef();

}
