/*
 * Base vertical layout that ties one target object to form fields through a Vaadin Binder.
 * updateFields loads an object into the fields and sets read-only mode from the user's write
 * permission. updateTargetObject validates the fields and copies edits back into the object.
 * initialize must run before any binder method, since it creates the binder for
 * getTargetObjectClass and reads the session locale.
 */
package org.seldania.ui.layout.crud;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValidationException;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.seldania.model.enums.Permission;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.SecurityService;
import org.seldania.services.session.SessionContext;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public abstract class CrudLayout<T> extends VerticalLayout {

    private static final long serialVersionUID = 1L;

    @Autowired
    protected SeldaniaComponentBuilderFactory componentBuilderFactory;

    @Autowired
    protected LocalizedMessageService messageSource;

    @Autowired
    protected SecurityService securityService;

    @Autowired
    @Qualifier("permissionProperties")
    protected Properties permissionProperties;

    @Autowired
    protected SessionContext sessionContext;

    protected Locale locale;

    protected Binder<T> binder;

    /**
     * True only while readBean fills the fields, so code reacting to field changes can call
     * isBinderReading to tell a load from a user edit.
     */
    protected boolean binderReading = false;

    protected List<? extends Component> actionButtons;

    protected T targetObject;

    public void initialize() {
        this.setMargin(false);
        this.locale = sessionContext.getCurrentLocale();
        binder = new Binder<>(getTargetObjectClass());
    }

    protected void addActionButtons() {
        // Buttons go in one centered row with no margin or spacing, appended after whatever this
        // layout already holds.
        actionButtons = this.createActionButtons();

        final HorizontalLayout buttonsLayout = new HorizontalLayout();
        buttonsLayout.setMargin(false);
        buttonsLayout.setSpacing(false);

        for (final Component eachButton : actionButtons) {
            buttonsLayout.add(eachButton);
        }
        this.add(buttonsLayout);
        this.setHorizontalComponentAlignment(FlexComponent.Alignment.CENTER, buttonsLayout);
    }

    protected abstract List<? extends Component> createActionButtons();

    protected abstract Class<T> getTargetObjectClass();

    public Binder<T> getBinder() {
        return binder;
    }

    public void setBinder(Binder<T> binder) {
        this.binder = binder;
    }

    protected T getNewTargetObject() throws Exception {
        // Needs a no-argument constructor on the target class; reflection failures propagate as
        // exceptions.
        return this.getTargetObjectClass().getDeclaredConstructor().newInstance();
    }

    public T getTargetObject() {
        return this.targetObject;
    }

    public void setTargetObject(final T targetObject) {
        this.targetObject = targetObject;
    }

    public void updateFields() throws Exception {
        // Loading a fresh instance clears the form, as when creating a new object.
        this.updateFields(this.getNewTargetObject());
    }

    public void updateFields(final Object savedItem) {
        // The cast to the erased type T does not reject a savedItem of another class here.
        this.targetObject = (T) savedItem;
        this.binderReading = true;
        this.binder.readBean(this.targetObject);
        this.binderReading = false;
        // Fields become read-only whenever the user lacks WRITE permission on the loaded object.
        this.setReadOnly(!this.securityService.hasPermission(this.targetObject, Permission.WRITE));
    }

    public boolean isBinderReading() {
        return this.binderReading;
    }

    public void setReadOnly(final boolean readOnly) {
        this.binder.setReadOnly(readOnly);
    }

    public void updateTargetObject() throws ValidationException {
        // Validation runs before writeBean, so on errors a ValidationException is thrown and the
        // target object keeps its old values.
        this.validateForm();
        this.binder.writeBean(this.targetObject);
    }

    protected void validateForm() throws ValidationException {
        if (this.binder.validate().hasErrors()) {
            // The exception carries both field-level and bean-level errors.
            throw new ValidationException(this.binder.validate().getFieldValidationErrors(), this.binder.validate().getBeanValidationErrors());
        }
    }

    public boolean hasChanges() {
        // True when the fields differ from what the last readBean loaded.
        return this.binder.hasChanges();
    }
}
