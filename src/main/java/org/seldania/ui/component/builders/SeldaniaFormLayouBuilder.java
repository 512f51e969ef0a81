/*
 * Prototype-scoped Spring builder that, once its properties are set, takes a SeldaniaFormLayout
 * bean from the application context and sets it to two columns with labels above the fields.
 */
package org.seldania.ui.component.builders;

import com.vaadin.flow.component.formlayout.FormLayout;

import org.seldania.ui.component.SeldaniaFormLayout;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SeldaniaFormLayouBuilder extends SeldaniaComponentBuilder<SeldaniaFormLayout, SeldaniaFormLayouBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = applicationContext.getBean(SeldaniaFormLayout.class);
		// A single step starting at 0px covers every width, so the form always has two columns
		// with labels on top.
		this.instance.setResponsiveSteps(new FormLayout.ResponsiveStep("0px", 2, FormLayout.ResponsiveStep.LabelsPosition.TOP));
	}

}
