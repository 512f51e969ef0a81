/*
 * Builds the details form for a Notification in a CRUD view. The base class calls createMainPanel,
 * which makes one panel and then runs nine add methods in a fixed order. Each add method builds a
 * component through the inherited componentBuilderFactory, places it in the form under a message
 * key and colspan, and registers it with the inherited binder. Title, text, username, language and
 * notification system are required two-way bindings. Creation, sent and read dates and the error
 * message are bound read-only, so the binder shows them but never writes them back to the
 * Notification.
 */
package org.seldania.ui.layout.notification.details;

import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.datetimepicker.DateTimePicker;
import com.vaadin.flow.component.textfield.TextField;

import org.seldania.model.entity.Language;
import org.seldania.model.notification.Notification;
import org.seldania.ui.component.SeldaniaFormLayout;
import org.seldania.ui.component.ModelComboBox;
import org.seldania.ui.layout.crud.CrudDetailsLayout;
import org.seldania.ui.layout.crud.CrudDetailsPanel;
import org.seldania.vaadin.components.SeldaniaComponentConstants;

/**
 * Subclasses can reshape the form by overriding single protected add methods. The component fields
 * stay null until createMainPanel has run.
 */
public class NotificationDetailsLayout extends CrudDetailsLayout<Notification> {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned in createMainPanel and null before then; every field is added to this layout.
     */
    private SeldaniaFormLayout mainFormLayout;

    protected TextField titleField;
    protected TextField textField;
    /**
     * Unlike the other components this one is private, so a subclass can change the user field
     * only by overriding addUserField.
     */
    private TextField usernameField;
    protected ModelComboBox<Language> languageField;
    protected ComboBox<Notification.NotificationSystem> notificationSystemField;
    protected DateTimePicker creationDateField;
    protected DateTimePicker sentDateField;
    protected DateTimePicker readDateField;
    protected TextField errorMessageField;

    /**
     * The order of the add calls is the order the fields appear in the form. Language and
     * notification system use the narrower THREE_COLUMNS span, and every other field uses
     * SIX_COLUMNS.
     */
    @Override
    protected CrudDetailsPanel createMainPanel() {
        final CrudDetailsPanel crudDetailsPanel = this.componentBuilderFactory.createCrudDetailsPanelBuilder()
                .setName(this.messageSource.getMessage("form.basic.info"))
                .build();
        // Relies on the panel builder producing a SeldaniaFormLayout. Any other form layout type
        // fails here with a ClassCastException.
        this.mainFormLayout = (SeldaniaFormLayout) crudDetailsPanel.getFormLayout();

        addTitleField(this.mainFormLayout, "notification.title", SeldaniaComponentConstants.ComponentColspan.SIX_COLUMNS);
        addTextField(this.mainFormLayout, "notification.text", SeldaniaComponentConstants.ComponentColspan.SIX_COLUMNS);
        addUserField(this.mainFormLayout, "notification.user", SeldaniaComponentConstants.ComponentColspan.SIX_COLUMNS);
        addLanguageField(this.mainFormLayout, "notification.language", SeldaniaComponentConstants.ComponentColspan.THREE_COLUMNS);
        addNotificationSystemField(this.mainFormLayout, "notification.notificationSystem", SeldaniaComponentConstants.ComponentColspan.THREE_COLUMNS);

        addCreationDateField(this.mainFormLayout, "notification.creationDate", SeldaniaComponentConstants.ComponentColspan.SIX_COLUMNS);
        addSentDateField(this.mainFormLayout, "notification.sentDate", SeldaniaComponentConstants.ComponentColspan.SIX_COLUMNS);
        addReadDateField(this.mainFormLayout, "notification.readDate", SeldaniaComponentConstants.ComponentColspan.SIX_COLUMNS);
        addErrorMessageField(this.mainFormLayout, "notification.errorMessage", SeldaniaComponentConstants.ComponentColspan.SIX_COLUMNS);

        return crudDetailsPanel;
    }

    /**
     * asRequired makes binder validation fail on an empty title. A valid value is written back
     * through setTitle when the binder saves.
     */
    protected void addTitleField(final SeldaniaFormLayout formLayout, final String fieldKey, final SeldaniaComponentConstants.ComponentColspan colspan) {
        this.titleField = this.componentBuilderFactory.createTextFieldBuilder().build();
        formLayout.addFormComponent(this.titleField, fieldKey, colspan);

        this.binder.forField(this.titleField)
                .asRequired()
                .bind(Notification::getTitle,
                        Notification::setTitle);
    }

    protected void addTextField(final SeldaniaFormLayout formLayout, final String fieldKey, final SeldaniaComponentConstants.ComponentColspan colspan) {
        this.textField = this.componentBuilderFactory.createTextFieldBuilder().build();
        formLayout.addFormComponent(this.textField, fieldKey, colspan);

        this.binder.forField(this.textField)
                .asRequired()
                .bind(Notification::getText,
                        Notification::setText);
    }

    /**
     * Override point for the user field. The default delegates to addUsernameField, which edits
     * the username as plain text.
     */
    protected void addUserField(final SeldaniaFormLayout formLayout, final String fieldKey, final SeldaniaComponentConstants.ComponentColspan colspan) {
        addUsernameField(formLayout, fieldKey, colspan);
    }

    private void addUsernameField(final SeldaniaFormLayout formLayout, final String fieldKey, final SeldaniaComponentConstants.ComponentColspan colspan) {
        this.usernameField = this.componentBuilderFactory.createTextFieldBuilder().build();
        formLayout.addFormComponent(this.usernameField, fieldKey, colspan);

        this.binder.forField(this.usernameField)
                .asRequired()
                .bind(Notification::getUsername,
                        Notification::setUsername);
    }

    protected void addLanguageField(final SeldaniaFormLayout formLayout, final String fieldKey, final SeldaniaComponentConstants.ComponentColspan colspan) {
        // hideActions is applied before build, so the combo box comes without its action controls
        // and only offers a selection of existing Language entries.
        this.languageField = this.componentBuilderFactory.createModelComboBoxBuilder(Language.class)
                .hideActions()
                .build();
        // Options show getName() instead of the entity's default label.
        this.languageField.setItemLabelGenerator(item -> item.getName());
        this.languageField.setRequiredIndicatorVisible(true);
        formLayout.addFormComponent(this.languageField, fieldKey, colspan);

        this.binder.forField(this.languageField)
                .asRequired()
                .bind(Notification::getLanguage,
                        Notification::setLanguage);
    }

    /**
     * The options are the constants of the NotificationSystem enum, and asRequired rejects an
     * empty selection.
     */
    protected void addNotificationSystemField(final SeldaniaFormLayout formLayout, final String fieldKey, final SeldaniaComponentConstants.ComponentColspan colspan) {
        this.notificationSystemField = this.componentBuilderFactory.createEnumComboBoxBuilder(Notification.NotificationSystem.class)
                .build();
        formLayout.addFormComponent(this.notificationSystemField, fieldKey, colspan);

        this.binder.forField(this.notificationSystemField)
                .asRequired()
                .bind(Notification::getNotificationSystem,
                        Notification::setNotificationSystem);
    }

    /**
     * bindReadOnly takes only a getter, so there is no setter path. A value edited in the picker
     * never reaches the Notification.
     */
    protected void addCreationDateField(final SeldaniaFormLayout formLayout, final String fieldKey, final SeldaniaComponentConstants.ComponentColspan colspan) {
        this.creationDateField = this.componentBuilderFactory.createDateTimeFieldBuilder()
                .build();
        formLayout.addFormComponent(this.creationDateField, fieldKey, colspan);

        this.binder.bindReadOnly(this.creationDateField, Notification::getCreationDate);
    }

    /**
     * Shows getSentDate read-only, like the creation date. It has no validation because the binder
     * never writes it.
     */
    protected void addSentDateField(final SeldaniaFormLayout formLayout, final String fieldKey, final SeldaniaComponentConstants.ComponentColspan colspan) {
        this.sentDateField = this.componentBuilderFactory.createDateTimeFieldBuilder()
                .build();
        formLayout.addFormComponent(this.sentDateField, fieldKey, colspan);

        this.binder.bindReadOnly(this.sentDateField, Notification::getSentDate);
    }

    /**
     * Read-only display of getReadDate. It is kept separate from the sent date so subclasses can
     * override each one.
     */
    protected void addReadDateField(final SeldaniaFormLayout formLayout, final String fieldKey, final SeldaniaComponentConstants.ComponentColspan colspan) {
        this.readDateField = this.componentBuilderFactory.createDateTimeFieldBuilder()
                .build();
        formLayout.addFormComponent(this.readDateField, fieldKey, colspan);

        this.binder.bindReadOnly(this.readDateField, Notification::getReadDate);
    }

    /**
     * Shows getErrorMessage as read-only text. It takes no part in validation or saving.
     */
    protected void addErrorMessageField(final SeldaniaFormLayout formLayout, final String fieldKey, final SeldaniaComponentConstants.ComponentColspan colspan) {
        this.errorMessageField = this.componentBuilderFactory.createTextFieldBuilder()
                .build();
        formLayout.addFormComponent(this.errorMessageField, fieldKey, colspan);

        this.binder.bindReadOnly(this.errorMessageField, Notification::getErrorMessage);
    }

    /**
     * Hook from the base class that returns Notification, the same type that every getter and
     * setter bound above belongs to.
     */
    @Override
    protected Class<Notification> getTargetObjectClass() {
        return Notification.class;
    }
}
