/*
 * Prototype bean that creates a new Upload after injection, so each lookup yields its own upload
 * component for the inherited setters and build.
 */
package org.seldania.vaadin.ui.builder;

import com.vaadin.flow.component.upload.Upload;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class UploadBuilder extends SeldaniaComponentBuilder<Upload, UploadBuilder> {

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new Upload();
	}
}
