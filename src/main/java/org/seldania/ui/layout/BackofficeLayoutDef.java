package org.seldania.ui.layout;

import java.util.function.Supplier;

/**
 * What the menu and the content layout know of a screen. The builders of the subclasses write the
 * fields directly.
 */
public class BackofficeLayoutDef {

	protected String id;

	protected Supplier<Object> nameSupplier;

	protected Supplier<Object> descriptionSupplier;

	protected Supplier<Object> countSupplier;

	protected String imageName;

	protected boolean openOnStart;

	/**
	 * Also the name of the MENU secured object of the screen's menu entry.
	 */
	public String getId() {
		return this.id;
	}

	public Supplier<Object> getNameSupplier() {
		return this.nameSupplier;
	}

	public Supplier<Object> getDescriptionSupplier() {
		return this.descriptionSupplier;
	}

	public String getName() {
		return (String) this.nameSupplier.get();
	}

	public String getImageName() {
		return this.imageName;
	}

	public boolean isOpenOnStart() {
		return this.openOnStart;
	}

}
