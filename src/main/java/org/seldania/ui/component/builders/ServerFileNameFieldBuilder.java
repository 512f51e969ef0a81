/*
 * Prototype-scoped builder that takes a ServerFileNameField bean from the application context
 * during Spring initialization and returns it configured through the shared builder steps.
 */
package org.seldania.ui.component.builders;

import org.seldania.ui.component.ServerFileNameField;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ServerFileNameFieldBuilder extends SeldaniaComponentBuilder<ServerFileNameField, ServerFileNameFieldBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		// No super.afterPropertiesSet call here, unlike the localized field builders.
		this.instance = this.applicationContext.getBean(ServerFileNameField.class);
	}
}
