/*
 * Builds an EnhancedDialog step by step. Spring creates the dialog when the builder is
 * initialised. Each setter applies its value at once to the dialog returned by getComponent and
 * returns the builder, so calls can be chained. build then hands back that same dialog and does
 * nothing more.
 */
package org.seldania.ui.component.builders;

import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.componentfactory.theme.EnhancedDialogVariant;

import org.seldania.vaadin.builder.base.HasEnabledBuilder;
import org.seldania.vaadin.builder.base.HasSizeBuilder;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every builder its own dialog; reusing one builder would configure and
 * return the same dialog again.
 */
@Component
@Scope("prototype")
public class EnhancedDialogBuilder extends SeldaniaComponentBuilder<EnhancedDialog, EnhancedDialogBuilder>
		implements
		HasSizeBuilder<EnhancedDialogBuilder, EnhancedDialog>,
		HasEnabledBuilder<EnhancedDialogBuilder, EnhancedDialog> {

	@Override
	public void afterPropertiesSet() throws Exception {
		// The dialog exists only after Spring initialises the builder, so the setters must not be
		// called before then.
		this.instance = new EnhancedDialog();
	}

	@Override
	public EnhancedDialog build() {
		// Unlike BinaryResourceFieldBuilder, this does not call super.build, and calling it twice
		// returns the same dialog.
		return this.instance;
	}

	public EnhancedDialogBuilder setHeader(final String headerText) {
		this.getComponent().setHeader(headerText);
		return this;
	}

	/**
	 * This overload takes components instead of plain header text.
	 */
	public EnhancedDialogBuilder setHeader(final com.vaadin.flow.component.Component... components) {
		this.getComponent().setHeader(components);
		return this;
	}

	public EnhancedDialogBuilder setFooter(final com.vaadin.flow.component.Component... components) {
		this.getComponent().setFooter(components);
		return this;
	}

	public EnhancedDialogBuilder setThemeVariants(final EnhancedDialogVariant... variants) {
		this.getComponent().setThemeVariants(variants);
		return this;
	}

	/**
	 * The variants go to the dialog's addThemeVariants, whereas setThemeVariants goes to its
	 * setThemeVariants.
	 */
	public EnhancedDialogBuilder addThemeVariants(final EnhancedDialogVariant... variants) {
		this.getComponent().addThemeVariants(variants);
		return this;
	}

	public EnhancedDialogBuilder setCloseOnEsc(final boolean closeOnEsc) {
		this.getComponent().setCloseOnEsc(closeOnEsc);
		return this;
	}

	public EnhancedDialogBuilder setCloseOnOutsideClick(final boolean closeOnOutsideClick) {
		this.getComponent().setCloseOnOutsideClick(closeOnOutsideClick);
		return this;
	}

	public EnhancedDialogBuilder setModal(final boolean modal) {
		this.getComponent().setModal(modal);
		return this;
	}

	public EnhancedDialogBuilder setDraggable(final boolean draggable) {
		this.getComponent().setDraggable(draggable);
		return this;
	}

	public EnhancedDialogBuilder setResizable(final boolean resizable) {
		this.getComponent().setResizable(resizable);
		return this;
	}
}
