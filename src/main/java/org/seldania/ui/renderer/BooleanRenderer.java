/*
 * Renders a boolean column for BasicModel items as a span with the rendered-boolean class, holding
 * a check icon only when the provider yields TRUE.
 */
package org.seldania.ui.renderer;

import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.function.ValueProvider;

import org.seldania.model.BasicModel;

public class BooleanRenderer<T extends BasicModel<?>> extends ComponentRenderer<Span, T> {
	private static final long serialVersionUID = 1L;

	public BooleanRenderer(ValueProvider<T, Boolean> valueProvider) {
		super(item -> {
			// A new span is built for each item, because a Vaadin component can have only one
			// parent.
			Span span = new Span();
			span.setClassName("rendered-boolean");
			
			// A null Boolean, such as an ACL permission not set, shows as false.
			if (Boolean.TRUE.equals(valueProvider.apply(item))) {
				span.add(new Icon(VaadinIcon.CHECK));
			}
			
			return span;
		});
	}
}
