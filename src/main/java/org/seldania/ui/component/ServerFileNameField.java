/*
 * Form field whose value is a file path relative to rootFilePath, either typed into a text box or
 * picked through a modal server-side file browser. The button opens a dialog holding a new
 * ServerFileSelectLayout built with the current root. When that layout signals close,
 * addSelectedFile shuts the dialog and, if a file was chosen, writes its relative path to the text
 * box and pushes it as the field value. The widgets are built in afterPropertiesSet, once the
 * builder factory and message service are injected.
 */
package org.seldania.ui.component;

import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.customfield.CustomField;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.TextField;

import java.io.File;

import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ServerFileNameField extends CustomField<String> implements InitializingBean {

	private static final long serialVersionUID = 1L;

	@Autowired
	protected ApplicationContext applicationContext;

	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;

	@Autowired
	protected LocalizedMessageService messageSource;

	private TextField nameField;
	private Button selectFileButton;

	/**
	 * Read each time the dialog opens and again when the chosen path is shortened, so a new root
	 * applies to the next selection.
	 */
	private String rootFilePath = "/tmp";

	@Override
	public void afterPropertiesSet() throws Exception {
		// Building here rather than in the constructor is needed because field-injected
		// dependencies are still null during construction.
		this.init();
	}

	protected void init() {
		final HorizontalLayout fileNameLayout = this.componentBuilderFactory.createHorizontalLayoutBuilder().setWidth(100f, Unit.PERCENTAGE).build();

		this.nameField = this.componentBuilderFactory.createTextFieldBuilder().build();
		this.selectFileButton = this.componentBuilderFactory.createButtonBuilder().setText(this.messageSource.getMessage("action.selectFile")).build();
		this.selectFileButton.addClickListener(event -> this.doSelectFile());

		fileNameLayout.add(this.nameField, this.selectFileButton);
		fileNameLayout.setFlexGrow(1, this.nameField);

		this.add(fileNameLayout);
	}

	private void doSelectFile() {
		// Escape and outside clicks do not close the dialog, leaving the layout's close handler to
		// end the selection.
		final EnhancedDialog dialog = this.componentBuilderFactory.createEnhancedDialogBuilder()
				.setHeader("Select file")
				.setModal(true)
				.setCloseOnEsc(false)
				.setCloseOnOutsideClick(false)
				.build();
		// getBean with an argument passes rootFilePath to the layout's constructor, so each dialog
		// gets its own browser rooted at the current path.
		final ServerFileSelectLayout fileSelectLayout = this.applicationContext.getBean(ServerFileSelectLayout.class, this.rootFilePath);
		fileSelectLayout.setCloseHandler(layout -> this.addSelectedFile(layout, dialog));
		dialog.setContent(fileSelectLayout);
		dialog.open();
	}

	private void addSelectedFile(ServerFileSelectLayout serverFileSelectLayout, EnhancedDialog dialog) {
		dialog.close();
		final File selectedFile = serverFileSelectLayout.getSelectedFile();

		if (selectedFile != null) {
			// Strips the root prefix and then a leading separator: with root /tmp and file
			// /tmp/a/b.txt the substring is /a/b.txt and the stored value is a/b.txt.
			String relativePath = selectedFile.getAbsolutePath().substring(this.rootFilePath.length());
			if (relativePath.startsWith(File.separator)) {
				relativePath = relativePath.substring(1);
			}
			this.nameField.setValue(relativePath);
			// updateValue makes CustomField read generateModelValue, so the field value and its
			// listeners see the new path.
			this.updateValue();
		}

	}

	@Override
	protected String generateModelValue() {
		// The field value is whatever the text box holds, including text typed by hand.
		return this.nameField.getValue();
	}

	@Override
	protected void setPresentationValue(String fileName) {
		this.nameField.setValue(fileName);

	}

	public String getRootFilePath() {
		return this.rootFilePath;
	}

	public void setRootFilePath(String rootFilePath) {
		this.rootFilePath = rootFilePath;
	}
}
