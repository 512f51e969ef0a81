package org.seldania.ui.layout.defs;

import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.LocalizedObjectService;
import org.seldania.ui.layout.BackofficeLayoutDef;

/**
 * Base of the @LayoutDefComponent beans. Each one describes one screen through the definition it
 * builds.
 */
public abstract class AbstractLayoutDef {

	protected LocalizedMessageService messageSource;

	public AbstractLayoutDef(final LocalizedMessageService messageSource, final LocalizedObjectService localizedObjectService) {
		this.messageSource = messageSource;
	}

	public abstract BackofficeLayoutDef getBackofficeLayoutDef();

}
