/*
 * Provides a fluent builder for a Vaadin MultiselectComboBox, managed as a Spring bean. The
 * implemented builder interfaces, each typed on this builder and the component, supply chained
 * methods for size, style, validation, enabled state, theme and value. The component itself is
 * created in afterPropertiesSet, so it exists only once that initialization hook has run.
 */
package org.seldania.ui.component.builders;

import org.seldania.vaadin.builder.base.HasEnabledBuilder;
import org.seldania.vaadin.builder.base.HasSizeBuilder;
import org.seldania.vaadin.builder.base.HasStyleBuilder;
import org.seldania.vaadin.builder.base.HasThemeBuilder;
import org.seldania.vaadin.builder.base.HasValidationBuilder;
import org.seldania.vaadin.builder.base.HasValueBuilder;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.vaadin.gatanaso.MultiselectComboBox;

/**
 * Prototype scope makes Spring return a new builder, and so a new combo box, for each lookup
 * instead of sharing one component.
 */
@Component
@Scope("prototype")
public class MultiselectComboBoxBuilder<T> extends SeldaniaComponentBuilder<MultiselectComboBox<T>, MultiselectComboBoxBuilder<T>>
    implements HasSizeBuilder<MultiselectComboBoxBuilder<T>, MultiselectComboBox<T>>,
    HasStyleBuilder<MultiselectComboBoxBuilder<T>, MultiselectComboBox<T>>,
    HasValidationBuilder<MultiselectComboBoxBuilder<T>, MultiselectComboBox<T>>,
    HasEnabledBuilder<MultiselectComboBoxBuilder<T>, MultiselectComboBox<T>>,
    HasThemeBuilder<MultiselectComboBoxBuilder<T>, MultiselectComboBox<T>>,
    HasValueBuilder<MultiselectComboBoxBuilder<T>, MultiselectComboBox<T>> {

    @Override
    public void afterPropertiesSet() throws Exception {
        // Each builder starts with an empty combo box of its own.
        this.instance = new MultiselectComboBox<>();
    }
}
