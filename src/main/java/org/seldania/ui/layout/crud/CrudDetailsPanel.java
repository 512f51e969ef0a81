/*
 * A Spring prototype-scoped panel wrapping one form layout: initialize builds the form and inserts
 * it as the first child, and the add, visibility and remove methods forward to it. The
 * CrudBasicPanel hooks for updating fields and for a parent details layout do nothing here, and
 * isVisible reports visible in every case. Because formLayout is set only in initialize,
 * initialize must be called before any component is added.
 */
package org.seldania.ui.layout.crud;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.spring.annotation.SpringComponent;

import org.seldania.ui.component.SeldaniaFormLayout;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.seldania.vaadin.components.SeldaniaComponentConstants;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;

@SpringComponent
@Scope("prototype")
public class CrudDetailsPanel extends CrudBasicPanel {

    private static final long serialVersionUID = 1L;

    @Autowired
    protected SeldaniaComponentBuilderFactory componentBuilderFactory;

    /**
     * getLayout builds the same layout for every value.
     */
    public enum Format {
        OneColumn, TwoColumn, Custom, Vertical, Horizontal, Css
    }

    protected SeldaniaFormLayout formLayout;

    public void initialize(final Format format) {
        this.setSizeFull();
        this.formLayout = this.getLayout(format);
        // As the first child, the form stays above any components the panel already holds.
        this.addComponentAsFirst(this.formLayout);
    }

    private SeldaniaFormLayout getLayout(final Format format) {
        SeldaniaFormLayout layout = null;
        // Every format falls to the default branch. That branch builds a form with undefined size
        // and then sets full width, so only the height stays sized by content.
        switch (format) {
            default:
                layout = componentBuilderFactory.createSeldaniaFormLayoutBuilder().build();
                layout.setSizeUndefined();
                layout.setWidth(100, Unit.PERCENTAGE);
                break;
        }
        return layout;
    }

    /**
     * Each overload forwards to the matching method of the form layout and returns its FormItem.
     */
    public FormLayout.FormItem addFormComponent(final Component component, final String labelId) {
        return formLayout.addFormComponent(component, labelId);
    }

    public FormLayout.FormItem addFormComponent(final Component component, final SeldaniaComponentConstants.ComponentColspan colspan) {
        return formLayout.addFormComponent(component, colspan);
    }

    public FormLayout.FormItem addFormComponent(final Component component, final String labelId, final SeldaniaComponentConstants.ComponentColspan colspan) {
        return formLayout.addFormComponent(component, labelId, colspan);
    }

    public FormLayout.FormItem addFormComponent(final Component component, final String labelId, final String subLabelId) {
        return formLayout.addFormComponent(component, labelId, subLabelId);
    }

    public FormLayout.FormItem addFormComponent(final Component component, final String labelId, final String subLabelId, final SeldaniaComponentConstants.ComponentColspan colspan) {
        return formLayout.addFormComponent(component, labelId, subLabelId, colspan);
    }

    /**
     * The deprecated add variants below also forward unchanged to the form layout.
     */
    @Deprecated
    public void add(final Component component) {
        formLayout.add(component);
    }

    @Deprecated
    public FormLayout.FormItem add(Component component, String label) {
        return formLayout.add(component, label);
    }

    @Deprecated
    public FormLayout.FormItem addLocalized(final Component component, final int colspan) {
        return formLayout.addLocalized(component, colspan);
    }

    @Deprecated
    public FormLayout.FormItem addLocalized(Component component, String label) {
        return formLayout.addLocalized(component, label);
    }

    @Deprecated
    public FormLayout.FormItem addLocalized(Component component, String label, int colspan) {
        return formLayout.addLocalized(component, label, colspan);
    }

    @Deprecated
    public FormLayout.FormItem addLocalizedColon(Component component, String label) {
        return formLayout.addLocalizedColon(component, label);
    }

    @Deprecated
    public FormLayout.FormItem addLocalizedColon(Component component, String label, int colspan) {
        return formLayout.addLocalizedColon(component, label, colspan);
    }

    public void add(final Component component, final int colspan) {
        this.formLayout.add(component, colspan);
    }

    @Override
    public void setVisible(Component component, boolean visible) {
        this.formLayout.setVisible(component, visible);
    }

    public void replaceComponent(final Component oldComponent, final Component newComponent) {

    }

    public void remove(final Component component) {
        formLayout.remove(component);
    }

    public FormLayout getFormLayout() {
        return this.formLayout;
    }

    public void setCaptionsBold(boolean captionsBold) {
        // formLayout is declared as SeldaniaFormLayout, so this check passes whenever initialize
        // has built the form.
        if (this.formLayout instanceof SeldaniaFormLayout) {
            this.formLayout.setCaptionsBold(captionsBold);
        }
    }

    @Override
    public void updateFields() {
    }

    /**
     * Ignores the parent, although CrudDetailsLayout passes itself in when adding pluggable
     * panels.
     */
    @Override
    public void setParentDetailsLayout(CrudDetailsLayout<?> parentDetailsLayout) {}

    /**
     * Reports visible for both creation and editing.
     */
    @Override
    public boolean isVisible(boolean isCreation) {
        return true;
    }

}
