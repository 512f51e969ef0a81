/*
 * Prototype builder for a FileSelect rooted at the directory passed to its constructor. The
 * component itself is created in afterPropertiesSet, after the bean's injections are done.
 */
package org.seldania.ui.component.builders;

import java.io.File;

import org.seldania.vaadin.builder.base.HasSizeBuilder;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.vaadin.filesystemdataprovider.FileSelect;

@Component
@Scope("prototype")
public class FileSelectBuilder extends SeldaniaComponentBuilder<FileSelect, FileSelectBuilder>
		implements HasSizeBuilder<FileSelectBuilder, FileSelect> {

	private final File rootFile;

	public FileSelectBuilder(final File rootFile) {
		this.rootFile = rootFile;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = new FileSelect(this.rootFile);
	}
}
