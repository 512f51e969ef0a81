/*
 * Builds the search section of a CRUD view: a details panel supplied by the subclass fills the
 * layout, and Apply and Close buttons sit alongside it. Apply copies the field values into the
 * search object, then passes this layout to the registered apply handler. If validation fails, a
 * notification is shown instead. Close only invokes the close handler. New search objects are
 * created by reflection, preferring a Locale constructor.
 */
package org.seldania.ui.layout.crud;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.data.binder.ValidationException;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.seldania.model.search.SearchSpecification;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Layout for the Search section of CRUD views.
 */
@CssImport(value = "./styles/crud-search-layout.css")
public abstract class CrudSearchLayout<T extends SearchSpecification> extends CrudLayout<T> {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(CrudSearchLayout.class);

	protected Button applyButton;
	protected Button closeButton;

	protected Consumer<CrudSearchLayout<T>> applyHandler;
	protected Consumer<CrudSearchLayout<T>> closeHandler;

	@Override
	public void initialize() {
		this.addClassName("crud-search-layout");
		super.initialize();
		this.setSizeFull();
		// The panel is added before the action buttons. createPanel must return a non-null panel,
		// because a class name is set on it straight away.
		this.addPanel();
		this.addActionButtons();
	}

	@Override
	protected List<? extends Component> createActionButtons() {
		List<Button> buttons = new ArrayList<>();

		// Both buttons are kept in fields for the getters and setCloseButtonVisible. Until this
		// method runs, the getters return null and setCloseButtonVisible throws.
		this.applyButton = this.componentBuilderFactory.createButtonBuilder()
				.setText(this.messageSource.getMessage("action.apply")).build();
		this.applyButton.addClickListener((ClickEvent<Button> event) -> this.doApply());
		buttons.add(this.applyButton);

		this.closeButton = this.componentBuilderFactory.createButtonBuilder()
				.setText(this.messageSource.getMessage("action.close")).build();
		this.closeButton.addClickListener((ClickEvent<Button> event) -> this.doClose());
		buttons.add(this.closeButton);

		return buttons;
	}

	protected void addPanel() {
		CrudDetailsPanel panel = this.createPanel();
		panel.addClassName("crud-search-content");
		// addAndExpand lets the panel take the free space in the layout.
		this.addAndExpand(panel);
	}

	protected void doApply() {
		// With no apply handler set, clicking Apply does nothing, and the fields are not even
		// read.
		if (this.applyHandler != null) {
			try {
				this.updateTargetObject();
				// This is reached only when updateTargetObject did not throw, so the handler sees
				// the updated search object.
				this.applyHandler.accept(this);
			} catch (ValidationException e) {
				Notification.show(this.messageSource.getMessage("validation.error"));
			}
		}
	}

	protected void doClose() {
		if (this.closeHandler != null) {
			this.closeHandler.accept(this);
		}
	}

	public Consumer<CrudSearchLayout<T>> getApplyHandler() {
		return this.applyHandler;
	}

	public void setApplyHandler(Consumer<CrudSearchLayout<T>> applyHandler) {
		this.applyHandler = applyHandler;
	}

	public Consumer<CrudSearchLayout<T>> getCloseHandler() {
		return this.closeHandler;
	}

	public void setCloseHandler(Consumer<CrudSearchLayout<T>> closeHandler) {
		this.closeHandler = closeHandler;
	}

	public Button getApplyButton() {
		return this.applyButton;
	}

	public Button getCloseButton() {
		return this.closeButton;
	}

	public void setCloseButtonVisible(boolean visible) {
		this.closeButton.setVisible(visible);
	}

	protected abstract CrudDetailsPanel createPanel();

	@Override
	public void updateFields(Object searchObject) {
		super.updateFields(searchObject);
	}

	@Override
	public void setTargetObject(SearchSpecification searchSpecification) {
		super.setTargetObject((T) searchSpecification);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T getNewTargetObject() throws Exception {
		Constructor<T> constructor;
		T targetObject;
		try {
			// A constructor taking a Locale is tried first and given this.locale. If none is
			// declared, the NoSuchMethodException leads to the no-argument constructor. If that is
			// also missing, its exception propagates to the caller.
			constructor = this.getTargetObjectClass().getDeclaredConstructor(Locale.class);
			logger.debug("Using declared constructor with locale: {}", this.locale);
			targetObject = constructor.newInstance(this.locale);
		} catch (NoSuchMethodException e) {
			constructor = this.getTargetObjectClass().getDeclaredConstructor();
			logger.debug("Using declared constructor without arguments");
			targetObject = constructor.newInstance();
		}
		return targetObject;
	}
}
