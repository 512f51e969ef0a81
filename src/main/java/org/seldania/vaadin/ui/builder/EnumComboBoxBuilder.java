/*
 * Builds a combo box of enum constants. The enum class comes in through the constructor, so it is
 * set before afterPropertiesSet creates the box and fills it.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.combobox.ComboBox;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Builds a combo box offering the constants of enumClass.
 */
@Component
@Scope("prototype")
public class EnumComboBoxBuilder<T extends Enum<?>> extends SeldaniaComponentBuilder<ComboBox<T>, EnumComboBoxBuilder<T>> {

	private final Class<T> enumClass;

	public EnumComboBoxBuilder(final Class<T> enumClass) {
		this.enumClass = enumClass;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new ComboBox<>();
		// getEnumConstants gives the constants in declaration order, so the box lists them in that
		// order.
		this.instance.setItems(this.enumClass.getEnumConstants());
	}
}
