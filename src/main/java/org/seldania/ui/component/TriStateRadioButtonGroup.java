/*
 * Presents a nullable Boolean as three radio options: YES is true, NO is false and UNDEFINED is
 * null. Spring injects the builder factory and message service, then afterPropertiesSet builds the
 * radio group inside a full-width row. CustomField reads the model value through
 * generateModelValue and pushes values in through setPresentationValue. Both convert between
 * Status and Boolean, so the radio group is the only state.
 */
package org.seldania.ui.component;

import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.customfield.CustomField;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.radiobutton.RadioButtonGroup;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.data.renderer.TextRenderer;

import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TriStateRadioButtonGroup extends CustomField<Boolean> implements InitializingBean {

	public enum Status {
		YES, NO, UNDEFINED
	}

	private static final long serialVersionUID = 1L;

	@Autowired
	protected ApplicationContext applicationContext;

	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;

	@Autowired
	protected LocalizedMessageService messageSource;

	private RadioButtonGroup<Status> statusField;

	@Override
	public void afterPropertiesSet() throws Exception {
		this.init();
	}

	protected void init() {

		final HorizontalLayout statusLayout = this.componentBuilderFactory.createHorizontalLayoutBuilder()
				.setWidth(100f, Unit.PERCENTAGE)
				.build();

		// The options appear in enum order: YES, NO, UNDEFINED.
		this.statusField = this.componentBuilderFactory.<Status> createRadioButtonGroupBuilder().build();
		this.statusField.setItems(Status.values());
		// Starting at UNDEFINED makes the field's value null until something is chosen or set.
		this.statusField.setValue(Status.UNDEFINED);
		// Each label comes from a message key built from the lowercased name; for example, NO
		// looks up "boolean.no".
		this.statusField.setRenderer(new TextRenderer<Status>(item -> this.messageSource.getMessage("boolean." + item.name().toLowerCase())));
		statusLayout.add(this.statusField);

		this.add(statusLayout);
	}

	@Override
	protected Boolean generateModelValue() {
		// UNDEFINED falls to the default branch and yields null.
		switch (this.statusField.getValue()) {
		case YES:
			return true;
		case NO:
			return false;
		default:
			return null;
		}
	}

	@Override
	protected void setPresentationValue(final Boolean newPresentationValue) {
		// A null input selects UNDEFINED; Boolean.FALSE, for example, selects NO.
		if (newPresentationValue != null) {
			this.statusField.setValue(newPresentationValue.booleanValue() ? Status.YES : Status.NO);
		} else {
			this.statusField.setValue(Status.UNDEFINED);
		}
	}

	/**
	 * Replaces the text renderer set in init. statusField is null before init, so call this only
	 * after Spring has initialised the bean.
	 */
	public void setRenderer(final ComponentRenderer<? extends com.vaadin.flow.component.Component, Status> renderer) {
		this.statusField.setRenderer(renderer);
	}

}
