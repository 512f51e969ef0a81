package org.seldania.ui.layout.defs;

import java.time.format.DateTimeFormatter;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.BasicModelEntity;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.LocalizedObjectService;
import org.seldania.ui.layout.crud.CrudLayoutDef;

/**
 * A grid screen whose rows are M objects and whose details edit E entities.
 */
public abstract class BasicModelLayoutDef<M extends BasicModel<?>, E extends BasicModelEntity<?>> extends AbstractLayoutDef {

	/**
	 * Day-month-year with a 24-hour clock and seconds, for date-time grid columns.
	 */
	public static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

	public BasicModelLayoutDef(final LocalizedMessageService messageSource, final LocalizedObjectService localizedObjectService) {
		super(messageSource, localizedObjectService);
	}

	@Override
	public abstract CrudLayoutDef<M, E> getBackofficeLayoutDef();

	/**
	 * Menu entries and model fields find the screen by this class.
	 */
	public abstract Class<M> getModelClass();

}
