/*
 * Builds a dialog form for composing one notification to be sent in bulk: a recipient group, a
 * notification system, and a title and body that must be filled in every language of their fields.
 * A Binder on BulkNotification, created in the constructor, backs all four fields. Spring's
 * afterPropertiesSet then lays out the panel and the action buttons and calls updateFields. On OK,
 * updateTargetObject runs, and the owner's okHandler is called with this layout only if no
 * ValidationException is thrown. Cancel only calls closeHandler, so the owner must set both
 * handlers or the buttons do nothing.
 */
package org.seldania.ui.layout.notification.dialog;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Key;
import com.vaadin.flow.component.KeyModifier;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValidationException;
import com.vaadin.flow.data.binder.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.notification.Notification;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.notification.BulkNotification;
import org.seldania.ui.component.SeldaniaFormLayout;
import org.seldania.ui.component.LocalizedField;
import org.seldania.ui.component.LocalizedTextArea;
import org.seldania.ui.component.LocalizedTextField;
import org.seldania.ui.layout.crud.CrudDetailsPanel;
import org.seldania.ui.layout.crud.CrudLayout;
import org.seldania.vaadin.components.SeldaniaComponentConstants;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class NotificationsBulkInsertDialogLayout extends CrudLayout<BulkNotification> implements InitializingBean {
    private static final long serialVersionUID = 1L;

    @Autowired
    private LocalizedMessageService messageSource;

    private Button okButton;
    private Button cancelButton;

    /**
     * Set by the owning view. doOk and doCancel check these for null, so a handler left unset
     * turns its button into a no-op.
     */
    private Consumer<NotificationsBulkInsertDialogLayout> okHandler;
    private Consumer<NotificationsBulkInsertDialogLayout> closeHandler;

    private ComboBox<BulkNotification.Recipient> recipientsField;
    protected LocalizedTextField titleField;
    protected LocalizedTextArea textField;
    protected ComboBox<Notification.NotificationSystem> notificationSystemField;

    public NotificationsBulkInsertDialogLayout() {
        // The binder has to exist before afterPropertiesSet runs, because every add*Field method
        // registers its binding on it.
        this.binder = new Binder<>(this.getTargetObjectClass());
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this after injection, so messageSource can supply every label and message
        // built in init.
        this.init();
    }

    private void init() {
        super.initialize();

        this.setSizeFull();

        this.addPanel();
        this.addActionButtons();

        // A failure in updateFields becomes a generic internal-error notification instead of
        // leaving afterPropertiesSet, so bean creation does not fail on it.
        try {
            this.updateFields();
        } catch (Exception e) {
            com.vaadin.flow.component.notification.Notification.show(this.messageSource.getMessage("error.internal"));
        }
    }

    private void addPanel() {
        CrudDetailsPanel panel = this.componentBuilderFactory.createCrudDetailsPanelBuilder()
                .setName(this.messageSource.getMessage("form.basic.info")).build();
        // The cast throws ClassCastException if the panel's form layout is of any other type.
        SeldaniaFormLayout mainFormLayout = (SeldaniaFormLayout) panel.getFormLayout();

        // The order of these calls is the order on the form: recipients and system take six
        // columns each, and title and text take the full width.
        this.addRecipientsField(mainFormLayout, "notification.bulk.recipients", SeldaniaComponentConstants.ComponentColspan.SIX_COLUMNS);
        this.addNotificationSystemField(mainFormLayout, "notification.notificationSystem", SeldaniaComponentConstants.ComponentColspan.SIX_COLUMNS);
        this.addTitleField(mainFormLayout, "notification.title", SeldaniaComponentConstants.ComponentColspan.FULL_WIDTH);
        this.addTextField(mainFormLayout, "notification.text", SeldaniaComponentConstants.ComponentColspan.FULL_WIDTH);

        this.addAndExpand(panel);
    }

    /**
     * The getter gives null on a new form and throws if getRecipients() is not a Recipient constant
     * name. The setter calls value.name(), so it depends on asRequired to keep a null value from
     * being written.
     */
    protected void addRecipientsField(SeldaniaFormLayout formLayout, String fieldKey, SeldaniaComponentConstants.ComponentColspan colspan) {
        this.recipientsField = this.componentBuilderFactory.createEnumComboBoxBuilder(BulkNotification.Recipient.class).build();
        formLayout.addFormComponent(this.recipientsField, fieldKey, colspan);
        // Recipients are stored on the bean as the enum constant name.
        this.binder.forField(this.recipientsField)
                .asRequired()
                .bind(
                        bulkNotification ->
                                bulkNotification.getRecipients() == null ? null : BulkNotification.Recipient.valueOf(bulkNotification.getRecipients()),
                        (bulkNotification, value) ->
                                bulkNotification.setRecipients(value.name())
                );
    }

    protected void addNotificationSystemField(SeldaniaFormLayout formLayout, String fieldKey, SeldaniaComponentConstants.ComponentColspan colspan) {
        this.notificationSystemField = this.componentBuilderFactory.createEnumComboBoxBuilder(Notification.NotificationSystem.class).build();
        formLayout.addFormComponent(this.notificationSystemField, fieldKey, colspan);
        // The system is bound as the enum itself, so unlike recipients it needs no conversion to
        // or from a constant name.
        this.binder.forField(this.notificationSystemField)
                .asRequired()
                .bind(
                        BulkNotification::getNotificationSystem,
                        (bulkNotification, notificationSystem) ->
                                bulkNotification.setNotificationSystem(notificationSystem)
                );
    }

    protected void addTitleField(SeldaniaFormLayout formLayout, String fieldKey, SeldaniaComponentConstants.ComponentColspan colspan) {
        this.titleField = this.componentBuilderFactory.createLocalizedTextFieldBuilder()
                .setDisplayMode(LocalizedField.DisplayMode.ALL_LANGUAGES).build();
        this.titleField.setRequiredIndicatorVisible(true);
        formLayout.addFormComponent(this.titleField, fieldKey, colspan);
        // The custom validator replaces the plain emptiness check. An entry filled in some
        // languages but not all still fails, and the error shown is the required.field message for
        // notification.title.
        this.binder.forField(this.titleField).asRequired(this.requiredInEveryLanguage(this.titleField, "notification.title"))
                .bind(BulkNotification::getTitle, BulkNotification::setTitle);
    }

    protected void addTextField(SeldaniaFormLayout formLayout, String fieldKey, SeldaniaComponentConstants.ComponentColspan colspan) {
        this.textField = this.componentBuilderFactory.createLocalizedTextAreaBuilder()
                .setDisplayMode(LocalizedField.DisplayMode.ALL_LANGUAGES).build();
        this.textField.setRequiredIndicatorVisible(true);
        formLayout.addFormComponent(this.textField, fieldKey, colspan);
        this.binder.forField(this.textField).asRequired(this.requiredInEveryLanguage(this.textField, "notification.text"))
                .bind(BulkNotification::getText, BulkNotification::setText);
    }

    /**
     * Each recipient gets the text of their own language, so a localized value needs one in every
     * language of the field.
     */
    private Validator<LocalizedString> requiredInEveryLanguage(final LocalizedField<?> field, final String fieldKey) {
        // With field languages en and de and a value holding en = "Hi" and de = "  ", de is blank
        // and the check fails. A null value fails at once. If the field has no languages, allMatch
        // on the empty stream is true and any non-null value passes.
        return Validator.from(value -> value != null && field.getLanguages().stream().allMatch(language -> StringUtils.isNotBlank(value.get(language.getLocaleCode()))),
                this.messageSource.getMessageForField("required.field", fieldKey));
    }

    @Override
    protected Class<BulkNotification> getTargetObjectClass() {
        return BulkNotification.class;
    }

    @Override
    protected List<? extends Component> createActionButtons() {
        List<Button> buttons = new ArrayList<>();

        // The list is returned OK first, then Cancel, and both buttons are also kept in fields.
        this.okButton = this.componentBuilderFactory.createButtonBuilder()
                .addThemeVariants(ButtonVariant.LUMO_PRIMARY)
                .setText(this.messageSource.getMessage("action.save")).build();
        // The Control modifier means a plain Enter typed in the text area still adds a line break
        // instead of saving.
        this.okButton.addClickShortcut(Key.ENTER, KeyModifier.CONTROL);
        this.okButton.addClickListener(event -> this.doOk());
        buttons.add(this.okButton);

        this.cancelButton = this.componentBuilderFactory.createButtonBuilder()
                .setText(this.messageSource.getMessage("action.cancel")).build();
        this.cancelButton.addClickListener(event -> this.doCancel());
        buttons.add(this.cancelButton);

        return buttons;
    }

    private void doOk() {
        // Without an okHandler the click neither validates nor writes the form.
        if (this.okHandler != null) {
            try {
                // The handler runs only if updateTargetObject throws no ValidationException. On
                // that exception a validation-error notification is shown, and because the handler
                // is skipped, the owner never closes the dialog.
                this.updateTargetObject();
                this.okHandler.accept(this);
            } catch (ValidationException e) {
                com.vaadin.flow.component.notification.Notification.show(this.messageSource.getMessage("validation.error"));
            }
        }
    }

    private void doCancel() {
        if (this.closeHandler != null) {
            this.closeHandler.accept(this);
        }
    }

    public Consumer<NotificationsBulkInsertDialogLayout> getOkHandler() {
        return this.okHandler;
    }

    public void setOkHandler(Consumer<NotificationsBulkInsertDialogLayout> okHandler) {
        this.okHandler = okHandler;
    }

    public Consumer<NotificationsBulkInsertDialogLayout> getCloseHandler() {
        return this.closeHandler;
    }

    public void setCloseHandler(Consumer<NotificationsBulkInsertDialogLayout> closeHandler) {
        this.closeHandler = closeHandler;
    }
}
