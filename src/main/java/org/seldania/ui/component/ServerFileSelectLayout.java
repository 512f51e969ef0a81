/*
 * Shows a file picker rooted at a server directory path, stores whichever file the user picks, and
 * reports back through an optional close callback. Spring injects the builder factory and message
 * service, then calls afterPropertiesSet, which builds the picker and a close button. Picking a
 * value first stores the file and then runs the callback. Clicking the button runs the same
 * callback without changing the stored file.
 */
package org.seldania.ui.component;

import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import java.io.File;
import java.util.function.Consumer;

import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.vaadin.filesystemdataprovider.FileSelect;

/**
 * Prototype scope gives each lookup its own layout, so the selection and close handler belong to
 * one instance only.
 */
@Component
@Scope("prototype")
public class ServerFileSelectLayout extends VerticalLayout implements InitializingBean {

	private static final long serialVersionUID = 1L;

	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;

	@Autowired
	protected LocalizedMessageService messageSource;

	private FileSelect fileSelectField;
	/**
	 * Read only when init builds the panel, so it must be set before Spring finishes initialising
	 * the bean.
	 */
	private String rootFilePath;
	/**
	 * Stays null until the picker reports a value change; it then holds whatever value the picker
	 * returned.
	 */
	private File selectedFile;

	private Button closeButton;
	/**
	 * Receives this layout on selection or on the close button; while it is null, closing does
	 * nothing.
	 */
	private Consumer<ServerFileSelectLayout> closeHandler;

	public ServerFileSelectLayout() { }

	public ServerFileSelectLayout(final String rootFilePath) {
		this.rootFilePath = rootFilePath;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Runs after the autowired fields are injected, which init needs for the factory and
		// messages.
		this.init();
	}

	public void init() {

		this.setSizeFull();

		this.addPanel();
	}

	private void addPanel() {

		// new File throws NullPointerException for a null path, so rootFilePath must be non-null
		// here.
		File root = new File(this.rootFilePath);
		this.fileSelectField = this.componentBuilderFactory.createFileSelectBuilder(root)
				.setWidth(50f, Unit.EM)
				.setHeight(40f, Unit.EM)
				.build();
		this.fileSelectField.addValueChangeListener(event -> {
			// The file is stored before doClose so the handler can call getSelectedFile on the
			// layout it receives.
			this.setSelectedFile(this.fileSelectField.getValue());
			this.doClose();
		});
		this.addAndExpand(this.fileSelectField);

		this.closeButton = this.componentBuilderFactory.createButtonBuilder()
				.setText(this.messageSource.getMessage("action.close"))
				.build();
		// Closing this way leaves selectedFile as it was, so the handler sees the earlier pick or
		// null.
		this.closeButton.addClickListener(event -> this.doClose());
		this.add(this.closeButton);
	}

	public File getSelectedFile() {
		return this.selectedFile;
	}

	public void setSelectedFile(final File selectedFile) {
		this.selectedFile = selectedFile;
	}

	private void doClose() {
		if (this.closeHandler != null) {
			this.closeHandler.accept(this);
		}
	}

	public Consumer<ServerFileSelectLayout> getCloseHandler() {
		return this.closeHandler;
	}

	public void setCloseHandler(final Consumer<ServerFileSelectLayout> closeHandler) {
		this.closeHandler = closeHandler;
	}
}
