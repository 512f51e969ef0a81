// Stand-in for the app-layout add-on's clickable menu item.
package com.github.appreciated.app.layout.component.menu.left.items;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;

/**
 * A flat, full-width, left-aligned button, so items read as a menu list.
 */
public class LeftClickableItem extends Button {

    private static final long serialVersionUID = 1L;

    public LeftClickableItem(final String caption, final Component icon,
            final ComponentEventListener<ClickEvent<Button>> clickListener) {
        super(caption, icon, clickListener);
        this.addThemeVariants(ButtonVariant.LUMO_TERTIARY);
        this.setWidthFull();
        this.getStyle().set("justify-content", "flex-start");
    }
}
