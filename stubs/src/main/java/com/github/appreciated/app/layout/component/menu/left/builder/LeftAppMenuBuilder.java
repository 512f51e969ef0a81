// Stand-in for the app-layout add-on's drawer menu builder.
package com.github.appreciated.app.layout.component.menu.left.builder;

import com.github.appreciated.app.layout.entity.Section;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

/**
 * A full-height column, so a group with an auto top margin sits at the drawer's bottom.
 */
public final class LeftAppMenuBuilder {

    private final VerticalLayout menu = new VerticalLayout();
    private int headerCount;

    private LeftAppMenuBuilder() {
        this.menu.setSizeFull();
        this.menu.setPadding(false);
        this.menu.setSpacing(false);
    }

    public static LeftAppMenuBuilder get() {
        return new LeftAppMenuBuilder();
    }

    /** Section has only HEADER: these components stay above the menu items. */
    public LeftAppMenuBuilder addToSection(final Section section, final Component component) {
        this.menu.addComponentAtIndex(this.headerCount++, component);
        return this;
    }

    public LeftAppMenuBuilder add(final Component component) {
        this.menu.add(component);
        return this;
    }

    public Component build() {
        return this.menu;
    }
}
