// Stand-in for the app-layout add-on's app bar builder.
package com.github.appreciated.app.layout.component.appbar;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.FlexLayout;

/**
 * Lines the given components up in a row, centred vertically as in the navbar.
 */
public final class AppBarBuilder {

    private final FlexLayout appBar = new FlexLayout();

    private AppBarBuilder() {
        this.appBar.setAlignItems(FlexComponent.Alignment.CENTER);
    }

    public static AppBarBuilder get() {
        return new AppBarBuilder();
    }

    public AppBarBuilder add(final Component component) {
        this.appBar.add(component);
        return this;
    }

    public FlexLayout build() {
        return this.appBar;
    }
}
