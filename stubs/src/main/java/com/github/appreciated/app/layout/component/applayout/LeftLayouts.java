// Stand-in for the app-layout add-on's layout types.
package com.github.appreciated.app.layout.component.applayout;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.applayout.AppLayout;

public final class LeftLayouts {

    private LeftLayouts() {
    }

    /**
     * Vaadin's AppLayout: navbar on top, the menu in a drawer on the left that can be toggled.
     */
    public static class LeftHybrid extends AppLayout {

        private static final long serialVersionUID = 1L;

        public void setAppBar(final Component appBar) {
            // The auto left margin pushes the app bar to the navbar's right end, after the title.
            appBar.getElement().getStyle().set("margin", "0 var(--lumo-space-m) 0 auto");
            this.addToNavbar(appBar);
        }
    }
}
