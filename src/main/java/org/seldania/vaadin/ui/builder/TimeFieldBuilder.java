/*
 * Prototype bean that creates a new TimePicker after injection, so each lookup yields its own
 * picker for the inherited setters and build.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.timepicker.TimePicker;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TimeFieldBuilder extends SeldaniaComponentBuilder<TimePicker, TimeFieldBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new TimePicker();
	}
}
