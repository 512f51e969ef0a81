/*
 * Prototype-scoped builder bean whose afterPropertiesSet creates a DatePicker, a date-only field,
 * for the builder to configure.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.datepicker.DatePicker;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class DateFieldBuilder extends SeldaniaComponentBuilder<DatePicker, DateFieldBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new DatePicker();
	}
}
