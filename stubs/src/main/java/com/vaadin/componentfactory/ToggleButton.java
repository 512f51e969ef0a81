// Stand-in for the toggle-button add-on: a Vaadin checkbox holds the boolean value.
package com.vaadin.componentfactory;

import com.vaadin.flow.component.AbstractCompositeField;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.HasStyle;
import com.vaadin.flow.component.checkbox.Checkbox;

/**
 * A composite rather than a Checkbox subclass, so value change events name ToggleButton as their
 * source, as the callers' listeners expect.
 */
public class ToggleButton extends AbstractCompositeField<Checkbox, ToggleButton, Boolean> implements HasSize, HasStyle {

    private static final long serialVersionUID = 1L;

    public ToggleButton() {
        super(Boolean.FALSE);
        this.getContent().addValueChangeListener(event -> this.setModelValue(event.getValue(), event.isFromClient()));
    }

    public void setLabel(final String label) {
        this.getContent().setLabel(label);
    }

    @Override
    protected void setPresentationValue(final Boolean value) {
        this.getContent().setValue(value);
    }
}
