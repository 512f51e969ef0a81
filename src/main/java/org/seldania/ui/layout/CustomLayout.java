/*
 * Base for hand-written views: it keeps the definition given at construction and, once Spring has
 * injected the bean, passes it to the subclass's init to build the content.
 */
package org.seldania.ui.layout;

import com.vaadin.flow.component.html.Div;

import org.springframework.beans.factory.InitializingBean;

public abstract class CustomLayout extends Div implements InitializingBean {

	private static final long serialVersionUID = 1L;

	protected CustomLayoutDef customLayoutDef;

	public CustomLayout(final CustomLayoutDef customLayoutDef) {
		this.customLayoutDef = customLayoutDef;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		this.init(this.customLayoutDef);
	}

	public abstract void init(CustomLayoutDef customLayoutDef);
}
