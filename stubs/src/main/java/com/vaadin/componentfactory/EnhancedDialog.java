// Stand-in for the enhanced-dialog add-on: Vaadin's Dialog already has a header and a footer.
package com.vaadin.componentfactory;

import com.vaadin.componentfactory.theme.EnhancedDialogVariant;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.dialog.Dialog;

import java.util.stream.Stream;

public class EnhancedDialog extends Dialog {

    private static final long serialVersionUID = 1L;

    public void setHeader(final String headerText) {
        this.setHeaderTitle(headerText);
    }

    public void setHeader(final Component... components) {
        this.getHeader().removeAll();
        this.getHeader().add(components);
    }

    public void setFooter(final Component... components) {
        this.getFooter().removeAll();
        this.getFooter().add(components);
    }

    /** Header and footer are kept: the dialog holds them apart from its content. */
    public void setContent(final Component... components) {
        this.removeAll();
        this.add(components);
    }

    public void setThemeVariants(final EnhancedDialogVariant... variants) {
        this.getThemeNames().clear();
        this.addThemeVariants(variants);
    }

    public void addThemeVariants(final EnhancedDialogVariant... variants) {
        Stream.of(variants).forEach(variant -> this.getThemeNames().add(variant.getVariantName()));
    }
}
