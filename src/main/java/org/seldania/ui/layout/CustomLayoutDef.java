/*
 * Describes a hand-written back-office view: the display fields shared with other layout
 * definitions, plus the CustomLayout subclass that ContentLayout asks the application context for.
 * The nested Builder fills one instance in place and build returns that same object. Calls made on
 * the builder after build therefore still change the definition already returned.
 */
package org.seldania.ui.layout;

import java.util.function.Supplier;

public class CustomLayoutDef extends BackofficeLayoutDef {

	private Class<? extends CustomLayout> layoutClass;

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private CustomLayoutDef instance = new CustomLayoutDef();

		public Builder setId(final String id) {
			this.instance.id = id;
			return this;
		}

		public Builder setNameSupplier(final Supplier<Object> nameSupplier) {
			this.instance.nameSupplier = nameSupplier;
			return this;
		}

		public Builder setDescriptionSupplier(final Supplier<Object> descriptionSupplier) {
			this.instance.descriptionSupplier = descriptionSupplier;
			return this;
		}

		public Builder setCountSupplier(final Supplier<Object> countSupplier) {
			this.instance.countSupplier = countSupplier;
			return this;
		}

		@Deprecated
		public Builder setName(final String name) {
			// The fixed name is wrapped in a supplier, so it is read the same way as a name set
			// through setNameSupplier.
			this.instance.nameSupplier = () -> name;
			return this;
		}

		public Builder setImageName(final String imageName) {
			this.instance.imageName = imageName;
			return this;
		}

		public Builder setOpenOnStart(final boolean openOnStart) {
			this.instance.openOnStart = openOnStart;
			return this;
		}

		public Builder setLayoutClass(final Class<? extends CustomLayout> layoutClass) {
			this.instance.layoutClass = layoutClass;
			return this;
		}

		public CustomLayoutDef build() {
			return this.instance;
		}

	}

	/**
	 * @return the layoutClass
	 */
	public Class<? extends CustomLayout> getLayoutClass() {
		return this.layoutClass;
	}

}
