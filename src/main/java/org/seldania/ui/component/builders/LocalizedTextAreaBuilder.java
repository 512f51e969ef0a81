/*
 * Prototype-scoped builder that, after the parent's Spring initialization, takes a
 * LocalizedTextArea bean from the application context as the component it configures.
 */
package org.seldania.ui.component.builders;

import org.seldania.ui.component.LocalizedTextArea;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class LocalizedTextAreaBuilder extends LocalizedFieldBuilder<LocalizedTextArea> {

	@Override
	public void afterPropertiesSet() throws Exception {
		super.afterPropertiesSet();
		// Assigned after the parent's setup, so this bean becomes the built instance.
		this.instance = this.applicationContext.getBean(LocalizedTextArea.class);
	}
}
