/*
 * Base for per-row actions in a one-to-many model view: each subclass builds the Vaadin component
 * for one related object, and a shared check decides per item whether the action shows. The
 * builder factory is injected by Spring; the owning ModelOneToMany comes through the constructor.
 */
package org.seldania.ui.component;

import com.vaadin.flow.component.Component;

import java.util.Optional;
import java.util.function.Predicate;

import org.seldania.model.entity.Model;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class ModelOneToManyAction<T extends Model, P extends Model> {

	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;

	protected ModelOneToMany<T, P> modelOneToMany;

	protected Predicate<T> visiblePredicate;

	protected abstract Component getComponent(T relatedObject);

	public ModelOneToManyAction(final ModelOneToMany<T, P> modelOneToMany) {
		this.modelOneToMany = modelOneToMany;
	}

	public ModelOneToManyAction(final ModelOneToMany<T, P> modelOneToMany, final Predicate<T> visiblePredicate) {
		this(modelOneToMany);
		this.visiblePredicate = visiblePredicate;
	}
	
	/**
	 * With no predicate, as after the one-argument constructor, every item counts as visible.
	 */
	public boolean isVisible(final T item) {
		return Optional.ofNullable(this.visiblePredicate)
				.map(predicate -> predicate.test(item))
				.orElse(true);
	}

}
