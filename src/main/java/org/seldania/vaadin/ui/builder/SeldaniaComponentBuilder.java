package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasLabel;
import com.vaadin.flow.component.HasText;

import org.seldania.services.impl.LocalizedMessageService;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Base of the prototype-scoped builders: each holds one component, created in afterPropertiesSet
 * and configured by the fluent setters, which return the concrete builder (BUILDER).
 */
public abstract class SeldaniaComponentBuilder<COMPONENT extends Component, BUILDER extends SeldaniaComponentBuilder<COMPONENT, BUILDER>>
		implements InitializingBean {

	@Autowired
	protected ApplicationContext applicationContext;

	@Autowired
	protected LocalizedMessageService messageService;

	protected COMPONENT instance;

	protected String label;

	// Null leaves the component's own visibility untouched.
	private Boolean visible;

	public COMPONENT getComponent() {
		return this.instance;
	}

	public BUILDER setLabel(final String label) {
		this.label = label;
		return this.self();
	}

	public BUILDER setLabelId(final String labelId) {
		return this.setLabel(this.messageService.getMessage(labelId));
	}

	// The default shows when the key has no message, instead of the service's missing-key placeholder.
	public BUILDER setLabelId(final String labelId, final String defaultLabel) {
		return this.setLabel(this.messageService.getLocalizedMessage(labelId).isMissing() ? defaultLabel : this.messageService.getMessage(labelId));
	}

	public BUILDER setVisible(final boolean visible) {
		this.visible = visible;
		return this.self();
	}

	/**
	 * Applies the shared settings and returns the component typed as the caller's target: the
	 * factory's generic methods fix the builder's type argument to Object in receiver position.
	 */
	@SuppressWarnings("unchecked")
	public <X extends Component> X build() {
		// Fields carry a label; buttons, headings and spans show it as their text.
		if (this.label != null && this.instance instanceof HasLabel) {
			((HasLabel) this.instance).setLabel(this.label);
		} else if (this.label != null && this.instance instanceof HasText) {
			((HasText) this.instance).setText(this.label);
		}
		if (this.visible != null) {
			this.instance.setVisible(this.visible);
		}
		return (X) this.instance;
	}

	@SuppressWarnings("unchecked")
	private BUILDER self() {
		return (BUILDER) this;
	}
}
