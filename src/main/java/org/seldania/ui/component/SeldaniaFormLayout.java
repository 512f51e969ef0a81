/*
 * Form layout bean that wraps each added component in a form item whose label is either given text
 * or a message resolved from a key, optionally followed by a colon. Column spans come from the
 * caller, from the component type, from a span stored on the component, or from the layout's
 * default. Every labelled path ends in the overload taking a label component. That overload
 * records the item per component, so setVisible can hide a component together with its label.
 * To-many components get their buttons placed beside the label.
 */
package org.seldania.ui.component;

import com.vaadin.componentfactory.EnhancedFormLayout;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.vaadin.components.SeldaniaComponentConstants.ComponentColspan;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.vaadin.pekka.WysiwygE;

@org.springframework.stereotype.Component
@Scope("prototype")
@CssImport(value = "./styles/seldania-form-layout.css")
public class SeldaniaFormLayout extends EnhancedFormLayout {
	private static final long serialVersionUID = 1L;

	@Autowired
	protected LocalizedMessageService messageSource;

	private boolean captionsBold = false;

	/**
	 * Maps each component to the last form item created for it; adding the same component again
	 * replaces the entry.
	 */
	private final Map<Component, FormItem> formItemsMap = new HashMap<>();

	/**
	 * Null until setDefaultColspan is called; used only when a component carries no stored span.
	 */
	private ComponentColspan defaultColspan;

	public SeldaniaFormLayout() {
		this.addClassName("seldania-form-layout");
	}

	/**
	 * Checkboxes go straight into the layout with the given span and get no form item or map
	 * entry, and the method returns null for them. Any other component gets an empty label and
	 * always spans two columns.
	 */
	public FormItem addLocalized(final Component component, final int colspan) {
		if (component instanceof Checkbox) {
			this.add(component, colspan);
			return null;
		} else {
			return this.add(component, (Component) null, 2);
		}
	}

	/**
	 * Grids and rich text editors span two columns; every other component spans one.
	 */
	public FormItem add(final Component component, final String labelString) {
		if (component instanceof Grid || component instanceof WysiwygE) {
			return this.add(component, labelString, 2);
		} else {
			return this.add(component, labelString, 1);
		}
	}

	public FormItem addLocalized(final Component component, final String labelId) {
		return this.add(component, this.messageSource.getMessage(labelId));
	}

	public FormItem addLocalizedColon(final Component component, final String labelId) {
		return this.add(component, this.messageSource.getMessage(labelId) + ":");
	}

	public FormItem addLocalized(final Component component, final String labelId, final int colspan) {
		return this.add(component, this.messageSource.getMessage(labelId), colspan);
	}

	public FormItem addLocalizedColon(final Component component, final String labelId, final int colspan) {
		return this.add(component, this.messageSource.getMessage(labelId) + ":", colspan);
	}

	/**
	 * A null label string gives no label, which the next overload turns into an empty span. A
	 * ModelToMany component needs a non-null label, because the label is styled and paired with
	 * the component's buttons in one row.
	 */
	public FormItem add(final Component component, final String labelString, final int colspan) {
		Label label = Optional.ofNullable(labelString).map(o -> new Label(labelString)).orElse(null);
		if (component instanceof ModelToMany) {
			HorizontalLayout labelLayout = new HorizontalLayout();
			label.addClassName("to-many-label");
			labelLayout.add(label, ((ModelToMany) component).getButtonsLayout());
			return this.add(component, labelLayout, colspan);
		} else {
			return this.add(component, label, colspan);
		}
	}

	/**
	 * A missing label is replaced by an empty span, so every item has a label component.
	 */
	public FormItem add(final Component component, final Component label, final int colspan) {
		EnhancedFormItem formItem = null;
		if (label == null) {
			formItem = new EnhancedFormItem(this, component, new Span());
		} else {
			formItem = new EnhancedFormItem(this, component, label);
		}

		this.add(formItem);
		this.setColspan(formItem, colspan);

		this.formItemsMap.put(component, formItem);

		return formItem;
	}

	public FormItem addFormComponent(final Component component, final String labelId) {
		return this.addFormComponent(component, labelId, (String) null);
	}

	public FormItem addFormComponent(final Component component, final ComponentColspan colspan) {
		return this.addFormComponent(component, null, null, colspan);
	}

	public FormItem addFormComponent(final Component component, final String labelId, final ComponentColspan colspan) {
		return this.addFormComponent(component, labelId, null, colspan);
	}

	/**
	 * Without a colspan the one the component's builder stored under "jmg-default-width" applies,
	 * else the layout's default.
	 */
	public FormItem addFormComponent(final Component component, final String labelId, final String subLabelId) {
		return this.addFormComponent(component, labelId, subLabelId, Optional
				.ofNullable((ComponentColspan) ComponentUtil.getData(component, "jmg-default-width")).orElse(this.defaultColspan));
	}

	/**
	 * Labels are message keys; a null label id leaves the label empty. The sub label is shown below
	 * the component.
	 */
	public FormItem addFormComponent(final Component component, final String labelId, final String subLabelId,
			final ComponentColspan colspan) {
		// colspan must not be null, since its column count is read unconditionally. When the
		// component carries no stored span, the three-string overload passes the layout default,
		// which stays null until it is set.
		final FormItem formItem = this.add(component, Optional.ofNullable(labelId).map(o -> this.messageSource.getMessage(o)).orElse(null),
				colspan.getColumns());
		if (subLabelId != null) {
			// The sub label is also a message key and is added inside the same form item as the
			// component.
			formItem.add(new Span(this.messageSource.getMessage(subLabelId)));
		}
		return formItem;
	}

	public void setDefaultColspan(final ComponentColspan defaultColspan) {
		this.defaultColspan = defaultColspan;
	}

	/**
	 * Checkboxes are toggled directly, matching the way addLocalized with a span adds them without
	 * a form item. Other components hide or show their whole form item, and a component the layout
	 * never wrapped is left untouched.
	 */
	public void setVisible(final Component component, final boolean visible) {
		if (component instanceof Checkbox) {
			component.setVisible(visible);
		} else
		Optional.ofNullable(this.formItemsMap.get(component)).ifPresent(o -> o.setVisible(visible));
	}

	public boolean isCaptionsBold() {
		return this.captionsBold;
	}

	public void setCaptionsBold(final boolean captionsBold) {
		this.captionsBold = captionsBold;
	}

}
