// Stand-in for the enhanced form layout add-on: Vaadin's FormLayout with items that take a label
// component.
package com.vaadin.componentfactory;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.formlayout.FormLayout;

public class EnhancedFormLayout extends FormLayout {

    private static final long serialVersionUID = 1L;

    public static class EnhancedFormItem extends FormItem {

        private static final long serialVersionUID = 1L;

        /** The caller adds the item to the layout itself, so the layout is not used here. */
        public EnhancedFormItem(final EnhancedFormLayout formLayout, final Component field, final Component label) {
            super(field);
            this.addToLabel(label);
        }
    }
}
