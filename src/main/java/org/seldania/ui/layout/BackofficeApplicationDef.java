package org.seldania.ui.layout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.seldania.ui.layout.defs.AbstractLayoutDef;
import org.seldania.ui.layout.defs.BasicModelLayoutDef;
import org.seldania.ui.layout.menu.MenuItemDef;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The application's screens: the @LayoutDefComponent definitions and the @MenuItemComponent menu
 * entries. Each definition is built once, so every lookup of a screen gets the same object.
 */
@Component
public class BackofficeApplicationDef implements InitializingBean {

	@Autowired
	private List<AbstractLayoutDef> layoutDefs;

	@Autowired
	private List<MenuItemDef> menuItemDefs;

	/**
	 * Keyed by the definition class and, for model screens, also by the model class, since a menu
	 * entry may name either.
	 */
	private Map<Class<?>, BackofficeLayoutDef> backofficeLayoutDefs;

	private BackofficeLayoutDef openOnStartLayoutDef;

	@Override
	public void afterPropertiesSet() throws Exception {
		this.init();
	}

	public void init() {
		final Map<Class<?>, BackofficeLayoutDef> newLayoutDefs = new HashMap<>();
		this.openOnStartLayoutDef = null;
		for (final AbstractLayoutDef eachLayoutDef : this.layoutDefs) {
			final BackofficeLayoutDef backofficeLayoutDef = eachLayoutDef.getBackofficeLayoutDef();
			newLayoutDefs.put(eachLayoutDef.getClass(), backofficeLayoutDef);
			if (eachLayoutDef instanceof BasicModelLayoutDef<?, ?>) {
				newLayoutDefs.put(((BasicModelLayoutDef<?, ?>) eachLayoutDef).getModelClass(), backofficeLayoutDef);
			}
			if (backofficeLayoutDef.isOpenOnStart() && this.openOnStartLayoutDef == null) {
				this.openOnStartLayoutDef = backofficeLayoutDef;
			}
		}
		this.backofficeLayoutDefs = newLayoutDefs;
	}

	/**
	 * @param layoutDefClass a definition class or the model class of a model screen
	 */
	public BackofficeLayoutDef getLayoutDef(final Class<?> layoutDefClass) {
		return this.backofficeLayoutDefs.get(layoutDefClass);
	}

	public CrudLayoutDef<?, ?> getCrudLayoutDef(final Class<?> modelClass) {
		return (CrudLayoutDef<?, ?>) this.backofficeLayoutDefs.get(modelClass);
	}

	public BackofficeLayoutDef getOpenOnStartLayoutDef() {
		return this.openOnStartLayoutDef;
	}

	public List<MenuItemDef> getMenuItemDefs() {
		return this.menuItemDefs;
	}

}
