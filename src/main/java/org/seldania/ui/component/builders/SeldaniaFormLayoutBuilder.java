/*
 * Builds a SeldaniaFormLayout taken from the application context. build() applies the shared
 * settings, then the default column span (six columns unless changed) and a fixed 12-column
 * responsive step with labels on top.
 */
package org.seldania.ui.component.builders;

import com.vaadin.flow.component.formlayout.FormLayout;

import org.seldania.ui.component.SeldaniaFormLayout;
import org.seldania.vaadin.components.SeldaniaComponentConstants;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SeldaniaFormLayoutBuilder extends SeldaniaComponentBuilder<SeldaniaFormLayout, SeldaniaFormLayoutBuilder> {

	/**
	 * Only stored on the builder; it reaches the layout in build(), so withDefaultColspan may be
	 * called at any point before build().
	 */
	private SeldaniaComponentConstants.ComponentColspan defaultColspan = SeldaniaComponentConstants.ComponentColspan.SIX_COLUMNS;

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = this.applicationContext.getBean(SeldaniaFormLayout.class);
	}

	public SeldaniaFormLayoutBuilder withDefaultColspan(SeldaniaComponentConstants.ComponentColspan defaultColspan) {
		this.defaultColspan = defaultColspan;
		return this;
	}

	@Override
	public SeldaniaFormLayout build() {
		super.build();
		this.instance.setDefaultColspan(defaultColspan);
		// A single step starting at 0px gives the layout 12 columns with top labels at every
		// width, the grid the colspan values are measured against.
		this.instance.setResponsiveSteps(
				new FormLayout.ResponsiveStep("0px", 12, FormLayout.ResponsiveStep.LabelsPosition.TOP));
		return this.instance;
	}
}
