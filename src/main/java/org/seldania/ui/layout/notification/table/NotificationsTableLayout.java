/*
 * Shows Notification records in a CRUD table and adds a toolbar button for bulk sending. The
 * button opens a modal dialog holding a NotificationsBulkInsertDialogLayout taken from the Spring
 * context. Its OK handler passes the layout's target object to NotificationService, closes the
 * dialog, reports the counts and refreshes the table. Saving a single row also goes through
 * NotificationService.
 */
package org.seldania.ui.layout.notification.table;

import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;


import org.seldania.model.notification.Notification;
import org.seldania.services.notification.NotificationService;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.seldania.ui.layout.crud.CrudTableLayout;
import org.seldania.ui.layout.notification.dialog.NotificationsBulkInsertDialogLayout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class NotificationsTableLayout extends CrudTableLayout<Notification, Notification, Long> {
    private static final long serialVersionUID = 1L;

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private NotificationService notificationService;

    private Button bulkInsertButton;

    public NotificationsTableLayout(CrudLayoutDef<Notification, Notification> crudLayoutDef) {
        super(crudLayoutDef);
    }

    @Override
    protected HorizontalLayout createToolBar() {
        // The return value of the superclass call is dropped. The button goes into the inherited
        // buttonsLayout, and the inherited toolBar is returned, so both must have been set by the
        // superclass.
        super.createToolBar();

        this.bulkInsertButton = this.componentBuilderFactory.createButtonBuilder()
                .setText(this.messageSource.getMessage("action.bulkInsert"))
                .build();
        // startBulkInsert is not called directly. It is handed to attemptLostFocusDetails together
        // with the details layout.
        this.bulkInsertButton.addClickListener(event -> this.attemptLostFocusDetails(this.detailsLayout, this::startBulkInsert));
        this.buttonsLayout.add(this.bulkInsertButton);

        return this.toolBar;
    }

    private void startBulkInsert() {
        // Esc and outside clicks are disabled, so the dialog closes only through the two handlers
        // set below, each of which calls dialog.close().
        EnhancedDialog dialog = this.componentBuilderFactory.createEnhancedDialogBuilder()
                .setHeader(this.messageSource.getMessage("notification.bulk.title"))
                .setModal(true)
                .setCloseOnEsc(false)
                .setCloseOnOutsideClick(false)
                .build();

        NotificationsBulkInsertDialogLayout dialogLayout = this.applicationContext.getBean(NotificationsBulkInsertDialogLayout.class);
        dialogLayout.setOkHandler(layout -> this.doBulkInsert(layout, dialog));
        dialogLayout.setCloseHandler(layout -> dialog.close());

        dialog.setContent(dialogLayout);
        dialog.open();
    }

    private void doBulkInsert(NotificationsBulkInsertDialogLayout layout, Dialog dialog) {
        // By this point doOk has already run updateTargetObject without a ValidationException, so
        // the bean holds the form's values.
        final NotificationService.SendBulkNotificationStats stats = this.notificationService.sendBulkNotification(layout.getTargetObject());

        dialog.close();

        // The three message arguments are total, success and error counts. For example, stats of
        // 10, 8 and 2 are passed as "10", "8" and "2".
        final com.vaadin.flow.component.notification.Notification notification = com.vaadin.flow.component.notification.Notification.show(this.messageSource.getMessage("notification.bulk.result", new String[]{Integer.toString(stats.getTotalCount()), Integer.toString(stats.getSuccessCount()), Integer.toString(stats.getErrorCount())}));
        notification.addThemeVariants(NotificationVariant.LUMO_SUCCESS);

        this.refreshAll();
    }

    @Override
    protected Notification saveTargetObject() {
        // Single-record saves from the details layout go through the service.
        return this.notificationService.save(this.detailsLayout.getTargetObject());
    }
}
