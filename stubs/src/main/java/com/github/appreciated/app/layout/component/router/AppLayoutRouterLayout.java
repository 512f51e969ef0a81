// Stand-in for the app-layout add-on's router layout.
package com.github.appreciated.app.layout.component.router;

import com.vaadin.flow.component.HasElement;
import com.vaadin.flow.component.applayout.AppLayout;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.router.RouterLayout;

/**
 * Holds the app layout given to init; routed views are shown as that layout's content.
 */
public abstract class AppLayoutRouterLayout<T extends AppLayout> extends Div implements RouterLayout {

    private static final long serialVersionUID = 1L;

    private T appLayout;

    public void init(final T appLayout) {
        this.appLayout = appLayout;
        this.setSizeFull();
        this.removeAll();
        this.add(appLayout);
    }

    @Override
    public void showRouterLayoutContent(final HasElement content) {
        this.appLayout.showRouterLayoutContent(content);
    }
}
