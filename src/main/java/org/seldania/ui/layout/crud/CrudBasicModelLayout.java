/*
 * Shared behaviour of a detail form for one model object: Save and Cancel buttons, a
 * maximize/restore toggle, tab panels, and handling of saves. initialize must run with a
 * definition before the form is shown; onAttach runs it if no content exists yet. onAttach then
 * applies per-tab write permissions and hides buttons that have no handler. Save writes the form
 * into the target object and passes the layout to okHandler, and validation failures become a
 * notification. updateFields refreshes the permissions panel and the pluggable panels, then
 * recomputes which tabs and buttons are visible depending on whether the object is new.
 */
package org.seldania.ui.layout.crud;

import com.google.common.collect.Lists;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Focusable;
import com.vaadin.flow.component.Key;
import com.vaadin.flow.component.KeyModifier;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.data.binder.BindingValidationStatus;
import com.vaadin.flow.data.binder.ValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualLinkedHashBidiMap;
import org.seldania.model.BasicModel;
import org.seldania.model.enums.Permission;
import org.seldania.model.enums.SecuredObjectType;
import org.seldania.services.UserService;
import org.seldania.services.impl.SecurityService;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Abstract predefined details panel containing OK and Cancel buttons.
 *
 * <p>
 * This is a headless component, only logic for opening and placing the panel, consumers are responsible of creating the
 * specific layout for displaying.
 *
 * <p>
 * This panel allows new object creation
 *
 */
public abstract class CrudBasicModelLayout<T extends BasicModel<?>> extends CrudLayout<T> {

	static final Logger logger = LoggerFactory.getLogger(CrudBasicModelLayout.class);

	@Autowired
	protected ApplicationContext applicationContext;

	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;

	@Autowired
	protected SecurityService securityService;

	@Autowired
	protected CrudPermissionsLayout<T> permissionsLayout;

	@Autowired
	protected UserService userService;

	protected HorizontalLayout buttonsLayout;

	protected Button maximizeRestoreButton;

	/**
	 * Receives MAXIMIZED or NORMAL when the toggle is clicked. While it is null, the toggle is
	 * hidden on attach and clicks do nothing.
	 */
	protected Consumer<CrudDetailsLayout.LayoutMode> maximizeRestoreHandler;

	/**
	 * doMaximizeRestore compares these icon instances by identity. A replacement expand icon must
	 * therefore be set before addActionButtons runs, or the first click reports NORMAL instead of
	 * MAXIMIZED.
	 */
	protected Icon maximizeRestoreButtonCompressIcon = VaadinIcon.COMPRESS_SQUARE.create();

	protected Icon maximizeRestoreButtonExpandIcon = VaadinIcon.EXPAND_SQUARE.create();

	protected CrudLayoutDef<?, ?> crudLayoutDef;

	/**
	 * Read by initialize, so withButtons(false) must be called before it to get a read-only form
	 * with no button bar.
	 */
	protected boolean withButtons = true;

	/**
	 * OK button.
	 */
	protected Button okButton;

	/**
	 * Cancel button.
	 */
	protected Button cancelButton;

	/**
	 * Button click handler for OK.
	 */
	protected Consumer<CrudBasicModelLayout<T>> okHandler;

	/**
	 * Button click handler for Cancel.
	 */
	protected Consumer<CrudBasicModelLayout<T>> cancelHandler;

	protected boolean withPluggablePanels = true;

	protected CrudBasicPanel mainPanel;

	protected CrudDetailsPanel crudPermissionsPanel;

	/**
	 * Panels that are refreshed on each updateFields and whose tabs are shown or hidden by their
	 * isVisible(isCreation) result.
	 */
	protected List<CrudBasicPanel> pluggablePanels = new ArrayList<>();

	protected Tabs tabSheet;

	protected Div content;

	/**
	 * Links each tab to its panel in both directions and keeps insertion order, so the first tab
	 * is the first one added and a panel can find its own tab.
	 */
	protected BidiMap<Tab, CrudBasicPanel> tabsComponentMap = new DualLinkedHashBidiMap<>();

	/**
	 * Initializes the layout for the given definition.
	 */
	public void initialize(final CrudLayoutDef<?, ?> crudLayoutDef) {
		// Stored so that onAttach can run this initialization itself if it has not happened yet.
		this.crudLayoutDef = crudLayoutDef;
		if (this.withButtons) {
			this.addClassName("crud-details-layout");
		} else {
			this.addClassName("crud-details-layout-readonly");
		}
		// Order is the no-argument initialize, then the content, then the button bar, so the
		// buttons end up below the content.
		this.initialize();
		this.setSizeFull();

		this.addContent(crudLayoutDef);
		if (this.withButtons) {
			this.addActionButtons();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.vaadin.flow.component.Component#onAttach(com.vaadin.flow.component.AttachEvent)
	 */
	@Override
	public void onAttach(final AttachEvent event) {
		// content is created by addContent, so a null value means initialize has not run for this
		// instance.
		if (this.content == null) {
			this.initialize(this.crudLayoutDef);
		}
		super.onAttach(event);

		// If every panel is hidden, the first tab's panel is made visible so the form never
		// attaches with an empty area. For example, with tabs A and B both hidden, A's panel is
		// shown.
		if (!this.tabsComponentMap.isEmpty() &&
				this.tabsComponentMap.values().stream().allMatch(each -> !each.isVisible())) {
			final Tab firstTab = this.tabsComponentMap.mapIterator().next();
			this.tabsComponentMap.get(firstTab).setVisible(true);
		}

		for (final CrudBasicPanel eachPanel : this.getPanels()) {
			// A panel is enabled only when the user has write permission on the TAB secured object
			// with that panel's security id.
			eachPanel.setEnabled(this.securityService.hasWritePermission(SecuredObjectType.TAB, eachPanel.getSecurityId(), true));
		}

		// Buttons without a handler are hidden on every attach. The null checks on the buttons
		// cover forms built with withButtons(false), where no buttons exist.
		if (this.okHandler == null && this.okButton != null) {
			this.okButton.setVisible(false);
		}
		if (this.cancelHandler == null && this.cancelButton != null) {
			this.cancelButton.setVisible(false);
		}
		if (this.maximizeRestoreHandler == null && this.maximizeRestoreButton != null) {
			this.maximizeRestoreButton.setVisible(false);
		}
	}

	protected void addContent(final CrudLayoutDef<?, ?> crudLayoutDef) {
		this.content = new Div();
		this.content.addClassName("crud-details-content");
		this.content.setWidthFull();
	}

	/**
	 * Adds the buttons at the bottom of the dialog.
	 */
	@Override
	protected void addActionButtons() {
		// createActionButtons also assigns okButton and cancelButton, which the visibility checks
		// in onAttach and updateFields rely on.
		this.actionButtons = this.createActionButtons();

		this.buttonsLayout = new HorizontalLayout();
		this.buttonsLayout.setWidth(100f, Unit.PERCENTAGE);
		this.buttonsLayout.setMargin(false);
		this.buttonsLayout.setSpacing(true);
		this.buttonsLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);

		this.buttonsLayout.add(this.actionButtons.toArray(new Component[0]));

		// The toggle is added after the action buttons, so it is the last item of the centred row.
		this.maximizeRestoreButton = this.componentBuilderFactory.createButtonBuilder()
				.setIcon(this.maximizeRestoreButtonExpandIcon)
				.addClassName("j-maximize-restore")
				.build();
		this.maximizeRestoreButton.addClickListener(event -> {
			this.doMaximizeRestore();
		});
		this.buttonsLayout.add(this.maximizeRestoreButton);

		this.add(this.buttonsLayout);
	}

	@Override
	protected List<? extends Component> createActionButtons() {
		final List<Button> buttons = new ArrayList<>();

		this.okButton = this.componentBuilderFactory.createButtonBuilder()
				.addThemeVariants(ButtonVariant.LUMO_PRIMARY)
				.setText(this.messageSource.getMessage("action.save"))
				.build();
		// Ctrl+Enter triggers the same click as pressing Save.
		this.okButton.addClickShortcut(Key.ENTER, KeyModifier.CONTROL);
		this.okButton.addClickListener(event -> {
			this.doOk();
		});
		buttons.add(this.okButton);

		this.cancelButton = this.componentBuilderFactory.createButtonBuilder()
				.setText(this.messageSource.getMessage("action.cancel"))
				.build();
		this.cancelButton.addClickListener(event -> {
			this.doCancel();
		});
		buttons.add(this.cancelButton);

		return buttons;
	}

	/**
	 * Does nothing without a handler. updateTargetObject runs first, so the handler is reached
	 * only when the form values were written without a ValidationException.
	 */
	protected void doOk() {
		if (this.okHandler != null) {
			String errorMessage = null;
			try {
				this.updateTargetObject();
				this.okHandler.accept(this);
			} catch (final ValidationException e) {
				// Field errors take precedence over bean-level errors. The first failing field
				// supplies the message, falling back to the generic validation text if that
				// message is empty, and the field gets focus if it can take it.
				if (!e.getFieldValidationErrors().isEmpty()) {
					final BindingValidationStatus<String> validationStatus = (BindingValidationStatus<String>) e.getFieldValidationErrors().stream().findFirst().get();
					errorMessage = validationStatus.getMessage().filter(message -> !message.isEmpty()).orElse(this.messageSource.getMessage("validation.error"));
					if (validationStatus.getField() instanceof Focusable<?>) {
						((Focusable<?>) validationStatus.getField()).focus();
					}
				} else if (!e.getBeanValidationErrors().isEmpty()) {
					// Without field errors the first bean-level error is reported.
					errorMessage = e.getBeanValidationErrors().get(0).getErrorMessage();
				}
				Notification.show(errorMessage);
			} catch (final IllegalArgumentException e) {
				CrudDetailsLayout.logger.error(e.getMessage(), e);
				Notification.show(e.getMessage());
			}
		}
	}

	protected void doCancel() {
		if (this.cancelHandler != null) {
			this.cancelHandler.accept(this);
		}
	}

	protected void doMaximizeRestore() {
		if (this.maximizeRestoreHandler != null) {
			// The current icon decides the direction. With the expand icon the form is normal, so
			// the button switches to compress and reports MAXIMIZED; with any other icon it
			// switches back and reports NORMAL.
			if (this.maximizeRestoreButton.getIcon() == this.maximizeRestoreButtonExpandIcon) {
				this.maximizeRestoreButton.setIcon(this.maximizeRestoreButtonCompressIcon);
				this.maximizeRestoreHandler.accept(CrudDetailsLayout.LayoutMode.MAXIMIZED);
			} else {
				this.maximizeRestoreButton.setIcon(this.maximizeRestoreButtonExpandIcon);
				this.maximizeRestoreHandler.accept(CrudDetailsLayout.LayoutMode.NORMAL);
			}
		}
	}

	/**
	 * @return the okButton
	 */
	public Button getOkButton() {
		return this.okButton;
	}

	/**
	 * @return the cancelButton
	 */
	public Button getCancelButton() {
		return this.cancelButton;
	}

	/**
	 * @return the maximizeRestoreButton
	 */
	public Button getMaximizeRestoreButton() {
		return this.maximizeRestoreButton;
	}

	public boolean withButtons() {
		return this.withButtons;
	}

	public void withButtons(final boolean withButtons) {
		this.withButtons = withButtons;
	}

	/**
	 * @return the okHandler
	 */
	public Consumer<CrudBasicModelLayout<T>> getOkHandler() {
		return this.okHandler;
	}

	/**
	 * @param okHandler the okHandler to set
	 */
	public void setOkHandler(final Consumer<CrudBasicModelLayout<T>> okHandler) {
		this.okHandler = okHandler;
	}

	/**
	 * @return the cancelHandler
	 */
	public Consumer<CrudBasicModelLayout<T>> getCancelHandler() {
		return this.cancelHandler;
	}

	/**
	 * @param cancelHandler the cancelHandler to set
	 */
	public void setCancelHandler(final Consumer<CrudBasicModelLayout<T>> cancelHandler) {
		this.cancelHandler = cancelHandler;
	}

	/**
	 * @return the maximizeRestoreHandler
	 */
	public Consumer<CrudDetailsLayout.LayoutMode> getMaximizeRestoreHandler() {
		return this.maximizeRestoreHandler;
	}

	/**
	 * @param maximizeRestoreHandler the maximizeRestoreHandler to set
	 */
	public void setMaximizeRestoreHandler(final Consumer<CrudDetailsLayout.LayoutMode> maximizeRestoreHandler) {
		this.maximizeRestoreHandler = maximizeRestoreHandler;
	}

	/**
	 * @return the maximizeRestoreButtonCompressIcon
	 */
	public Icon getMaximizeRestoreButtonCompressIcon() {
		return this.maximizeRestoreButtonCompressIcon;
	}

	/**
	 * @param maximizeRestoreButtonCompressIcon the maximizeRestoreButtonCompressIcon to set
	 */
	public void setMaximizeRestoreButtonCompressIcon(final Icon maximizeRestoreButtonCompressIcon) {
		this.maximizeRestoreButtonCompressIcon = maximizeRestoreButtonCompressIcon;
	}

	/**
	 * @return the maximizeRestoreButtonExpandIcon
	 */
	public Icon getMaximizeRestoreButtonExpandIcon() {
		return this.maximizeRestoreButtonExpandIcon;
	}

	/**
	 * @param maximizeRestoreButtonExpandIcon the maximizeRestoreButtonExpandIcon to set
	 */
	public void setMaximizeRestoreButtonExpandIcon(final Icon maximizeRestoreButtonExpandIcon) {
		this.maximizeRestoreButtonExpandIcon = maximizeRestoreButtonExpandIcon;
	}

	/**
	 * @param withPluggablePanels the withPluggablePanels to set
	 */
	public void withPluggablePanels(final boolean withPluggablePanels) {
		this.withPluggablePanels = withPluggablePanels;
	}

	@Override
	public void updateFields(final Object savedItem) {
		// The inherited refresh runs first, and the panels below then read targetObject.
		super.updateFields(savedItem);
		// The permissions layout is refreshed only when a permissions panel has been set.
		if (this.crudPermissionsPanel != null) {
			this.permissionsLayout.updateFields(this.targetObject);
		}
		this.pluggablePanels.forEach(pluggablePanel -> pluggablePanel.updateFields());

		if (this.okButton != null) {
			// Save is offered only with a handler and when the user has WRITE permission on the
			// current target.
			this.okButton.setVisible(this.okHandler != null && this.securityService.hasPermission(this.targetObject, Permission.WRITE));
		}

		this.updateElementsVisibility();
	}

	/**
	 * Updates the visibility of the tabs.
	 */
	protected void updateElementsVisibility() {
		// New and existing objects can show different pluggable tabs, and each panel decides this
		// through isVisible(isCreation).
		final boolean isCreation = this.isCreation();
		CrudDetailsLayout.logger.trace("isCreation: " + isCreation);

		this.pluggablePanels.forEach(pluggablePanel -> this.updatePluggablePanelTabVisibility(pluggablePanel, isCreation));

		// If no panel is visible after the update, the first tab is selected and its panel shown,
		// the same rule that onAttach applies.
		if (!this.tabsComponentMap.isEmpty() &&
				this.tabsComponentMap.values().stream().allMatch(each -> !each.isVisible())) {
			final Tab firstTab = this.tabsComponentMap.mapIterator().next();
			this.tabSheet.setSelectedTab(firstTab);
			this.tabsComponentMap.get(firstTab).setVisible(true);
		}
	}

	private void updatePluggablePanelTabVisibility(final CrudBasicPanel pluggablePanel, final boolean isCreation) {
		final boolean visible = pluggablePanel.isVisible(isCreation);
		this.setTabVisible(pluggablePanel, visible);
	}

	protected void setSelectedTab(final CrudBasicPanel panel) {
		final Tab tab = this.tabsComponentMap.inverseBidiMap().get(panel);
		this.tabSheet.setSelectedTab(tab);
	}

	/**
	 * Only the tab is hidden or shown; the panel's own visibility is left unchanged.
	 */
	protected void setTabVisible(final CrudBasicPanel panel, final boolean visible) {
		final Tab tab = this.tabsComponentMap.inverseBidiMap().get(panel);
		tab.setVisible(visible);
	}

	protected List<CrudBasicPanel> getPanels() {
		// Returns a copy in tab insertion order, so callers can change the list without affecting
		// the map.
		return Lists.newArrayList(this.tabsComponentMap.values());
	}

	protected boolean isCreation() {
		// An object counts as new when there is no target yet or it has no id, for example a model
		// that has not been saved for the first time.
		return this.targetObject == null || this.targetObject.getId() == null;
	}

	/**
	 * @return the crudLayoutDef
	 */
	public CrudLayoutDef<?, ?> getCrudLayoutDef() {
		return this.crudLayoutDef;
	}

	/**
	 * @param crudLayoutDef the crudLayoutDef to set
	 */
	public void setCrudLayoutDef(final CrudLayoutDef<?, ?> crudLayoutDef) {
		this.crudLayoutDef = crudLayoutDef;
	}

}
