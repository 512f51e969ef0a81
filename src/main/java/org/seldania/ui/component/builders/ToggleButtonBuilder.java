/*
 * Builds a ToggleButton that starts switched on. build() sets the label when one was given and
 * stores a label-setting callback on the component, so other code can relabel it later.
 */
package org.seldania.ui.component.builders;

import com.vaadin.componentfactory.ToggleButton;
import com.vaadin.flow.component.ComponentUtil;

import java.util.Optional;
import java.util.function.Consumer;

import org.seldania.vaadin.builder.base.HasEnabledBuilder;
import org.seldania.vaadin.builder.base.HasSizeBuilder;
import org.seldania.vaadin.builder.base.HasStyleBuilder;
import org.seldania.vaadin.builder.base.HasValueBuilder;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ToggleButtonBuilder extends SeldaniaComponentBuilder<ToggleButton, ToggleButtonBuilder>
		implements HasStyleBuilder<ToggleButtonBuilder, ToggleButton>,
		HasSizeBuilder<ToggleButtonBuilder, ToggleButton>,
		HasValueBuilder<ToggleButtonBuilder, ToggleButton>,
		HasEnabledBuilder<ToggleButtonBuilder, ToggleButton> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new ToggleButton();
		// The toggle is on by default, and a value set through the HasValue builder methods can
		// change it.
		this.instance.setValue(Boolean.TRUE);
	}

	@Override
	public ToggleButton build() {
		// A null label is skipped, leaving the button's own label unchanged.
		Optional.ofNullable(this.label).ifPresent(label -> this.instance.setLabel(label));
		Consumer<String> labelSetter = (label) -> this.instance.setLabel(label);
		// Stored under "jmg-label-setter", so code holding only the component can fetch this
		// Consumer with ComponentUtil.getData and change the label. build() does not call
		// super.build(), so only the label and this callback are applied here.
		ComponentUtil.setData(this.instance, "jmg-label-setter", labelSetter);
		return this.instance;
	}
}
