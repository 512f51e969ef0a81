/*
 * Prototype-scoped builder bean whose afterPropertiesSet creates a DateTimePicker, a field for a
 * date together with a time of day.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.datetimepicker.DateTimePicker;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class DateTimeFieldBuilder extends SeldaniaComponentBuilder<DateTimePicker, DateTimeFieldBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new DateTimePicker();
	}
}
