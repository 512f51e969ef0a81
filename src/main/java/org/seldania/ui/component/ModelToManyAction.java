/*
 * Base type for a per-row action in a ModelToMany grid: subclasses build the component for a given
 * item, and isVisible decides whether that row gets it.
 */
package org.seldania.ui.component;

import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.function.Predicate;

import org.seldania.model.entity.Model;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class ModelToManyAction<T extends Model, P extends Model> {

    @Autowired
    protected SeldaniaComponentBuilderFactory componentBuilderFactory;

    protected ModelToMany<T, P> modelToMany;
    /**
     * Optional; when null, isVisible returns true for every item, so the action appears on all
     * rows.
     */
    protected Predicate<T> visiblePredicate;

    protected abstract Component getComponent(T relatedObject);

    public ModelToManyAction(ModelToMany<T, P> modelToMany) {
        this.modelToMany = modelToMany;
    }

    public ModelToManyAction(ModelToMany<T, P> modelToMany, Predicate<T> visiblePredicate) {
        this(modelToMany);
        this.visiblePredicate = visiblePredicate;
    }

    public boolean isVisible(T item) {
        return Optional.ofNullable(this.visiblePredicate).map(o -> o.test(item)).orElse(true);
    }
}
