/*
 * Adds two maintenance actions to the inherited CRUD table for BinaryResource entities. A click on
 * either button goes through attemptLostFocusDetails with the details layout, then opens a yes/no
 * ConfirmDialog built by getMessageBox. Only on confirmation does it call BinaryResourceService,
 * show a notification and refresh the table. Purge first asks the service for its candidates and
 * stops with a notice when there are none, so the dialog can show how many rows will go.
 */
package org.seldania.ui.layout.table;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

import java.util.List;

import org.seldania.model.entity.BinaryResource;
import org.seldania.services.impl.BinaryResourceService;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.seldania.ui.layout.crud.CrudTableLayout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new layout each time the bean is requested, so instances
 * never share their buttons or dialogs.
 */
@Component
@Scope(scopeName = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class BinaryResourceTableLayout extends CrudTableLayout<BinaryResource, BinaryResource, Long> {
	private static final long serialVersionUID = 1L;

	/**
	 * Injected after the constructor runs, so the service can be used from click handlers but not
	 * from the constructor.
	 */
	@Autowired
	private BinaryResourceService binaryResourceService;

	public BinaryResourceTableLayout(CrudLayoutDef<BinaryResource, BinaryResource> crudLayoutDef) {
		super(crudLayoutDef);
	}

	/**
	 * Adds the recreate and purge buttons and returns the tool bar.
	 */
	@Override
	protected HorizontalLayout createToolBar() {
		// The parent builds the tool bar first, then both buttons are appended to the inherited
		// buttonsLayout in this order: recreate, then purge.
		HorizontalLayout toolBar = super.createToolBar();
		this.addRecreateButton();
		this.addPurgeButton();
		return toolBar;
	}

	/**
	 * Adds the recreate button.
	 */
	private void addRecreateButton() {
		Button recreateButton = this.componentBuilderFactory.createButtonBuilder()
				.setText(this.messageSource.getMessage("action.recreate"))
				.build();
		// The dialog is not opened directly: it is passed as a callback to the inherited
		// attemptLostFocusDetails together with detailsLayout.
		recreateButton.addClickListener(event -> this.attemptLostFocusDetails(this.detailsLayout, () -> this.doConfirmRecreate()));
		this.buttonsLayout.add(recreateButton);
	}

	/**
	 * Adds the purge button.
	 */
	private void addPurgeButton() {
		Button purgeButton = this.componentBuilderFactory.createButtonBuilder()
				.setText(this.messageSource.getMessage("action.purge"))
				.build();
		purgeButton.addClickListener(event -> this.attemptLostFocusDetails(this.detailsLayout, () -> this.doConfirmPurge()));
		this.buttonsLayout.add(purgeButton);
	}

	/**
	 * Adds the switch view button.
	 */
	@SuppressWarnings("unused")
	private void addSwitchViewButton() {
		Button switchViewButton = this.componentBuilderFactory.createButtonBuilder()
				.setText(this.messageSource.getMessage("action.switchView"))
				.build();
		switchViewButton.addClickListener(event -> this.attemptLostFocusDetails(this.detailsLayout, () -> this.doSwitchView()));
		this.buttonsLayout.add(switchViewButton);
	}

	/**
	 * Show message box to confirm recreation.
	 */
	private void doConfirmRecreate() {
		// The null argument array means the recreate message gets no placeholder values.
		ConfirmDialog dialog = this.getMessageBox("dialog.recreate.caption", "dialog.recreate.message", null, () -> this.doRecreate());
		dialog.open();
	}

	/**
	 * Recreates all binary resource images.
	 */
	private void doRecreate() {
		// Runs inside the dialog's confirm listener, so the notification and refresh follow only
		// after the service call returns; if it throws, neither runs.
		this.binaryResourceService.recreateBinaryResourceImages();
		Notification.show(this.messageSource.getMessage("dialog.recreate.finished"));
		this.refreshAll();
	}

	/**
	 * Show message box to confirm purge.
	 */
	private void doConfirmPurge() {
		// Candidates are fetched once, before the dialog opens, so the count shown and the list
		// later deleted are the same snapshot.
		List<BinaryResource> candidates = this.binaryResourceService.getPurgeCandidates();
		// An empty list gives an informational notification and no dialog.
		if (candidates.size() == 0) {
			Notification.show(this.messageSource.getMessage("dialog.purge.empty"));
			return;
		}
		// The count is the only message argument, for example three candidates give {"3"}, and the
		// lambda captures the same list for deletion.
		ConfirmDialog dialog = this.getMessageBox("dialog.purge.caption", "dialog.purge.message", new String[] {Integer.toString(candidates.size())}, () -> this.doPurge(candidates));
		dialog.open();
	}

	/**
	 * Deletes the given purge candidates.
	 */
	private void doPurge(List<BinaryResource> candidates) {
		// Deletes exactly the captured list, without querying again for candidates.
		this.binaryResourceService.delete(candidates);
		Notification.show(this.messageSource.getMessage("dialog.purge.finished"));
		this.refreshAll();
	}

	private void doSwitchView() {
		
	}
	
	/**
	 * Creates and returns an already configured message box to show a confirm
	 * dialog.
	 */
	protected ConfirmDialog getMessageBox(String headerKey, String textKey, String[] args, Runnable action) {
		// A fresh dialog on every call; nothing is cached between uses.
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setHeader(this.messageSource.getMessage(headerKey));
		dialog.setText(this.messageSource.getMessage(textKey, args));
		// Cancel gets no listener, so cancelling only closes the dialog; only the confirm listener
		// runs the action.
		dialog.setCancelable(true);
		dialog.setCancelText(this.messageSource.getMessage("dialog.no"));
		dialog.setConfirmText(this.messageSource.getMessage("dialog.yes"));
		dialog.addConfirmListener(event -> action.run());

		return dialog;
	}

}
