/*
 * Base for components that create and edit Model items in a modal dialog built from a
 * CrudLayoutDef. doCreateNew makes a new item and opens the dialog. The dialog's OK handler saves
 * the item, then hands the saved result to updateContents, which each subclass defines to show it.
 * Services arrive by field injection, so they can be used only after Spring has built the bean,
 * and crudLayoutDef must be set before any dialog opens.
 */
package org.seldania.ui.component;

import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.Composite;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.shared.Registration;

import java.util.Set;

import org.seldania.model.entity.BasicModelEntity;
import org.seldania.model.entity.Model;
import org.seldania.services.DatasourceServices;
import org.seldania.services.exception.CrudException;
import org.seldania.services.impl.CrudServices;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.seldania.ui.layout.BackofficeApplicationDef;
import org.seldania.ui.layout.crud.CrudDetailsLayout;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public abstract class ModelSelect <T extends Model> extends Composite<VerticalLayout> {

    private static final Logger logger = LoggerFactory.getLogger(ModelSelect.class);

    @Autowired
    protected ApplicationContext                applicationContext;

    @Autowired
    protected BackofficeApplicationDef backofficeApplicationDef;

    @Autowired
    protected SeldaniaComponentBuilderFactory      componentBuilderFactory;

    @Autowired
    protected LocalizedMessageService           messageSource;

    @Autowired
    protected CrudServices                      crudServices;

    @Autowired
    protected DatasourceServices                datasourceServices;

    protected Button createButton;

    private Class<? extends CrudDetailsLayout<T>> detailsLayoutClass;

    protected CrudLayoutDef<?, T>               crudLayoutDef;
    /**
     * When set, every successful save also reloads this layout's fields with the saved item.
     */
    protected CrudDetailsLayout<T>              detailsLayout;

    /**
     * Subclasses read this when they build the create button, as ModelOneToMany does in init.
     */
    protected boolean createVisible = true;

    protected void doCreateNew() {
        try {
            var item = this.getNewItem();
            this.openEditDialog(item);
        } catch (final Exception e) {
            logger.error(e.getMessage(), e);
            Notification.show(this.messageSource.getMessage("error.general.add"));
            // After the notification the error is rethrown unchecked, so the click handling that
            // called this still sees the failure.
            throw new RuntimeException(e);
        }
    }

    protected abstract void clearContents();

    protected void openEditDialog(final T relatedObject) {
        EnhancedDialog dialog = new EnhancedDialog();
        dialog.setModal(true);
        // With Esc and outside clicks ignored, the dialog closes only through the OK or Cancel
        // handlers.
        dialog.setCloseOnEsc(false);
        dialog.setCloseOnOutsideClick(false);
        dialog.setMinWidth(50, Unit.PERCENTAGE);
        dialog.setHeader(this.crudLayoutDef.getName());

        // Each dialog gets its own details layout; updateFields runs last, so the item is loaded
        // after the definition is in place.
        CrudDetailsLayout<T> editDetailsLayout = this.createDetailsLayout(true);
        editDetailsLayout.setOkHandler(obj -> {
            this.saveDetails(editDetailsLayout);
            dialog.close();
        });
        editDetailsLayout.setCancelHandler(obj -> dialog.close());
        editDetailsLayout.setCrudLayoutDef(this.crudLayoutDef);
        editDetailsLayout.updateFields(relatedObject);

        dialog.setContent(editDetailsLayout);
        dialog.open();
    }

    protected CrudDetailsLayout<T> createDetailsLayout(final boolean withButtons) {
        CrudDetailsLayout<T> editDetailsLayout = this.applicationContext.getBean(this.crudLayoutDef.getDetailsLayoutClass());
        editDetailsLayout.withButtons(withButtons);
        editDetailsLayout.initialize(this.crudLayoutDef);

        return editDetailsLayout;
    }

    protected T getNewItem() throws Exception{
        // Needs a no-argument constructor on the entity class; reflection errors propagate to
        // doCreateNew.
        return this.crudLayoutDef.getEntityClass().getDeclaredConstructor().newInstance();
    }

    protected void saveDetails(final CrudDetailsLayout<T> detailsLayout){
        T savedItem = null;
        try {
            savedItem = (T) this.crudServices.save((BasicModelEntity) detailsLayout.getTargetObject());
            Notification.show(this.messageSource.getMessage("info.action.saved.entity"));
        } catch (CrudException e) {
            logger.error(e.getMessage(), e);
            Notification.show(this.messageSource.getMessage("error.general.save"));
            // Nothing was saved, so the contents stay as they were.
            return;
        }

        // The entity returned by the service, not the form's object, is what gets shown.
        this.saveDetails(savedItem);
    }

    protected void saveDetails(final T targetObject) {
        if (this.detailsLayout != null) {
            this.detailsLayout.updateFields(targetObject);
        }

        this.updateContents(targetObject);
    }

    protected abstract void updateContents(T targetObject);

    /**
     * Editors of many items replace their rows by the whole set; the others show each item in turn.
     */
    protected void updateContents(final Set<T> items) {
        // The default makes one call per item, so a set of three items leads to three single-item
        // updates.
        items.forEach(each -> this.updateContents(each));
    }

    /**
     * Goes through updateContents, so a subclass's rules for adding rows apply to items added from
     * outside too.
     */
    public void addItem(final T item) {
        this.updateContents(item);
    }

    public void addItems(final Set<T> items) {
        this.updateContents(items);
    }

    public CrudLayoutDef<?, T> getCrudLayoutDef() {
        return this.crudLayoutDef;
    }

    public void setCrudLayoutDef(final CrudLayoutDef<T, T> crudLayoutDef) {
        this.crudLayoutDef = crudLayoutDef;
    }

    public Class<? extends CrudDetailsLayout<?>> getDetailsLayoutClass() {
        return this.detailsLayoutClass;
    }

    public void setDetailsLayoutClass(final Class<? extends CrudDetailsLayout<T>> detailsLayoutClass) {
        this.detailsLayoutClass = detailsLayoutClass;
    }

    public boolean isCreateVisible() { return this.createVisible; }

    public void setCreateVisible(boolean createVisible) { this.createVisible = createVisible; }

    public Registration addCreateModelClickListener(ComponentEventListener<ClickEvent<com.vaadin.flow.component.button.Button>> listener) {
        // createButton is built by subclasses (ModelOneToMany does it in init), so calling this
        // earlier throws a NullPointerException; the listener runs alongside the button's own
        // create handler.
        return createButton.addClickListener(listener);
    }
}
