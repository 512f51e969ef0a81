/*
 * Prototype bean that creates a new Image once Spring has injected it, so each lookup yields its
 * own component for the inherited setters and build.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.html.Image;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ImageBuilder extends SeldaniaComponentBuilder<Image, ImageBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new Image();
	}
}
