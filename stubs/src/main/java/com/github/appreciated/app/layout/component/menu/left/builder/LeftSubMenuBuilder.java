// Stand-in for the app-layout add-on's submenu builder.
package com.github.appreciated.app.layout.component.menu.left.builder;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.details.Details;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

/**
 * A submenu is a Details: its summary shows icon and caption, opening it shows the items.
 */
public final class LeftSubMenuBuilder {

    private final Details subMenu;

    private LeftSubMenuBuilder(final String caption, final Component icon) {
        final HorizontalLayout summary = new HorizontalLayout(new Span(caption));
        // Menu items may come without an icon.
        if (icon != null) {
            summary.addComponentAsFirst(icon);
        }
        this.subMenu = new Details(summary);
        this.subMenu.setWidthFull();
    }

    public static LeftSubMenuBuilder get(final String caption, final Component icon) {
        return new LeftSubMenuBuilder(caption, icon);
    }

    public LeftSubMenuBuilder add(final Component... components) {
        this.subMenu.add(components);
        return this;
    }

    public Component build() {
        return this.subMenu;
    }
}
