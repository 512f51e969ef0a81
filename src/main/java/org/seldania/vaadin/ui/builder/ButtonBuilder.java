/*
 * Builds buttons. afterPropertiesSet creates the Button; the mixed-in size, style, enabled and
 * text setters, plus the two setters here, change it at once, and build returns it typed as
 * Button. Each setter returns the builder, so calls chain, and prototype scope gives each lookup
 * its own builder and button.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;

import org.seldania.vaadin.builder.base.HasEnabledBuilder;
import org.seldania.vaadin.builder.base.HasSizeBuilder;
import org.seldania.vaadin.builder.base.HasStyleBuilder;
import org.seldania.vaadin.builder.base.HasTextBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ButtonBuilder extends SeldaniaComponentBuilder<Button, ButtonBuilder>
		implements
		HasSizeBuilder<ButtonBuilder, Button>,
		HasStyleBuilder<ButtonBuilder, Button>,
		HasEnabledBuilder<ButtonBuilder, Button>,
		HasTextBuilder<ButtonBuilder, Button> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new Button();
	}

	@Override
	public Button build() {
		// Concrete, so that callers declaring the result with var get a Button.
		return super.build();
	}

	public ButtonBuilder setIcon(final com.vaadin.flow.component.Component icon) {
		this.instance.setIcon(icon);
		return this;
	}

	/**
	 * Adds to the variants already on the button; a later call does not remove earlier ones.
	 */
	public ButtonBuilder addThemeVariants(final ButtonVariant... variants) {
		this.instance.addThemeVariants(variants);
		return this;
	}
}
