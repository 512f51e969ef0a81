// Stand-in for the enhanced-dialog add-on's theme variants.
package com.vaadin.componentfactory.theme;

import com.vaadin.flow.component.shared.ThemeVariant;

/**
 * No caller names a variant; the one given is a theme Vaadin's dialog supports.
 */
public enum EnhancedDialogVariant implements ThemeVariant {
    LUMO_NO_PADDING("no-padding");

    private final String variantName;

    EnhancedDialogVariant(final String variantName) {
        this.variantName = variantName;
    }

    @Override
    public String getVariantName() {
        return this.variantName;
    }
}
