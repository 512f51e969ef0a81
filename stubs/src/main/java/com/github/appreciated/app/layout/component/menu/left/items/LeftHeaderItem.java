// Stand-in for the app-layout add-on's menu header item.
package com.github.appreciated.app.layout.component.menu.left.items;

import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Span;

/**
 * Shows whichever of image, title and description is given; with none it is an empty header.
 */
public class LeftHeaderItem extends Div {

    private static final long serialVersionUID = 1L;

    public LeftHeaderItem(final String title, final String description, final String image) {
        if (image != null) {
            this.add(new Image(image, ""));
        }
        if (title != null) {
            this.add(new Span(title));
        }
        if (description != null) {
            this.add(new Span(description));
        }
    }
}
