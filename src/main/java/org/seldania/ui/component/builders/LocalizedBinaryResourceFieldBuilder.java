/*
 * Prototype-scoped builder whose Spring initialization runs the parent's setup first and then
 * takes a LocalizedBinaryResourceField bean from the application context as the component it
 * configures.
 */
package org.seldania.ui.component.builders;

import org.seldania.ui.component.LocalizedBinaryResourceField;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class LocalizedBinaryResourceFieldBuilder extends LocalizedFieldBuilder<LocalizedBinaryResourceField> {

	@Override
	public void afterPropertiesSet() throws Exception {
		super.afterPropertiesSet();
		// Assigned after super.afterPropertiesSet, so this bean is the instance the builder hands
		// out.
		this.instance = this.applicationContext.getBean(LocalizedBinaryResourceField.class);
	}
}
