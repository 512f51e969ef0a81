/*
 * Renders each item as a full-width div with the rendered-color class, holding an empty span. The
 * provider's string goes straight into the span's CSS background-color. Since the span has no
 * text, its 1em left padding gives the swatch its width and the right margin keeps it apart from
 * anything after.
 */
package org.seldania.ui.renderer;

import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.function.ValueProvider;

import org.seldania.model.BasicModel;

public class ColorRenderer<T extends BasicModel<?>> extends ComponentRenderer<Div, T> {
	private static final long serialVersionUID = 1L;

	public ColorRenderer(ValueProvider<T, String> valueProvider) {
		super(item -> {
			Span span = new Span();
		    span.getStyle().set("background-color", valueProvider.apply(item));
		    span.getStyle().set("padding-left", "1em");
		    span.getStyle().set("margin-right", "1em");
		    Div div = new Div();
			div.setClassName("rendered-color");
			div.setWidth(100f, Unit.PERCENTAGE);
		    div.add(span);
		    return div;
		});
	}

}
