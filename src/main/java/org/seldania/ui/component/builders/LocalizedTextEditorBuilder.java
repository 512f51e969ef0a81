/*
 * Prototype-scoped builder that takes a LocalizedTextEditor bean from the application context
 * after the parent's initialization. It also tags the editor to span the full width by default.
 */
package org.seldania.ui.component.builders;

import com.vaadin.flow.component.ComponentUtil;

import org.seldania.ui.component.LocalizedTextEditor;
import org.seldania.vaadin.components.SeldaniaComponentConstants;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class LocalizedTextEditorBuilder extends LocalizedFieldBuilder<LocalizedTextEditor> {

	@Override
	public void afterPropertiesSet() throws Exception {
		super.afterPropertiesSet();
		this.instance = this.applicationContext.getBean(LocalizedTextEditor.class);
		// Stores FULL_WIDTH under the "jmg-default-width" key as component data, where layout code
		// reading that key can pick up a full-width default.
		ComponentUtil.setData(this.instance, "jmg-default-width", SeldaniaComponentConstants.ComponentColspan.FULL_WIDTH);
	}
}
