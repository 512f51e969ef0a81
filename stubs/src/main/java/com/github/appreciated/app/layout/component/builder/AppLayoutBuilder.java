// Stand-in for the app-layout add-on's layout builder.
package com.github.appreciated.app.layout.component.builder;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.applayout.AppLayout;
import com.vaadin.flow.component.applayout.DrawerToggle;
import com.vaadin.flow.component.html.H1;
import com.vaadin.flow.internal.ReflectTools;

/**
 * The parts are kept until build, so the navbar gets toggle, icon and title in that order
 * whatever order they were given in.
 */
public final class AppLayoutBuilder<T extends AppLayout> {

    private final T appLayout;
    private String title;
    private Component icon;
    private Component appMenu;

    private AppLayoutBuilder(final T appLayout) {
        this.appLayout = appLayout;
    }

    public static <T extends AppLayout> AppLayoutBuilder<T> get(final Class<T> layoutClass) {
        return new AppLayoutBuilder<>(ReflectTools.createInstance(layoutClass));
    }

    public AppLayoutBuilder<T> withTitle(final String title) {
        this.title = title;
        return this;
    }

    public AppLayoutBuilder<T> withIconComponent(final Component icon) {
        this.icon = icon;
        return this;
    }

    public AppLayoutBuilder<T> withAppMenu(final Component appMenu) {
        this.appMenu = appMenu;
        return this;
    }

    public T build() {
        final H1 titleComponent = new H1(this.title);
        titleComponent.getStyle().set("font-size", "var(--lumo-font-size-l)").set("margin", "0");
        this.appLayout.addToNavbar(new DrawerToggle(), this.icon, titleComponent);
        this.appLayout.addToDrawer(this.appMenu);
        return this.appLayout;
    }
}
