package org.seldania.ui.layout.defs;

import org.seldania.model.entity.Model;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.LocalizedObjectService;

/**
 * A grid screen whose rows are the entities it edits.
 */
public abstract class ModelLayoutDef<M extends Model> extends BasicModelLayoutDef<M, M> {

	public ModelLayoutDef(final LocalizedMessageService messageSource, final LocalizedObjectService localizedObjectService) {
		super(messageSource, localizedObjectService);
	}

}
