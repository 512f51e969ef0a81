/*
 * Builds a ModelOneToMany component that lists child MODEL entities of a PARENT_MODEL. Spring
 * initialization takes the component bean with the crud layout definition of the child class and
 * marks it full width by default. build() initializes the component and then applies the shared
 * builder settings. The fluent setters switch the create, edit and delete actions on or off,
 * either as a whole or per row through predicates, and return the builder for chaining.
 */
package org.seldania.ui.component.builders;

import com.vaadin.flow.component.ComponentUtil;

import java.util.function.Predicate;

import org.seldania.model.entity.Model;
import org.seldania.ui.component.ModelOneToMany;
import org.seldania.ui.component.ModelToMany;
import org.seldania.ui.layout.BackofficeApplicationDef;
import org.seldania.vaadin.builder.base.FocusableBuilder;
import org.seldania.vaadin.builder.base.HasEnabledBuilder;
import org.seldania.vaadin.builder.base.HasSizeBuilder;
import org.seldania.vaadin.builder.base.HasStyleBuilder;
import org.seldania.vaadin.builder.base.HasThemeBuilder;
import org.seldania.vaadin.components.SeldaniaComponentConstants;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ModelOneToManyBuilder<MODEL extends Model, PARENT_MODEL extends Model>
		extends SeldaniaComponentBuilder<ModelOneToMany<MODEL, PARENT_MODEL>, ModelOneToManyBuilder<MODEL, PARENT_MODEL>>
		implements
		InitializingBean,
		HasSizeBuilder<ModelOneToManyBuilder<MODEL, PARENT_MODEL>, ModelOneToMany<MODEL, PARENT_MODEL>>,
		HasStyleBuilder<ModelOneToManyBuilder<MODEL, PARENT_MODEL>, ModelOneToMany<MODEL, PARENT_MODEL>>,
		FocusableBuilder<ModelOneToManyBuilder<MODEL, PARENT_MODEL>, ModelOneToMany<MODEL, PARENT_MODEL>, ModelToMany<MODEL, PARENT_MODEL>>,
		HasThemeBuilder<ModelOneToManyBuilder<MODEL, PARENT_MODEL>, ModelOneToMany<MODEL, PARENT_MODEL>>,
		HasEnabledBuilder<ModelOneToManyBuilder<MODEL, PARENT_MODEL>, ModelOneToMany<MODEL, PARENT_MODEL>> {

	@Autowired
	protected BackofficeApplicationDef backofficeApplicationDef;

	private Class<MODEL> modelClass;

	/**
	 * The class must be set at construction because afterPropertiesSet uses it to choose the crud
	 * layout definition. setModelClass afterwards does not change the component already created.
	 */
	public ModelOneToManyBuilder(Class<MODEL> modelClass) {
		this.modelClass = modelClass;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// The child model's layout definition is passed as a bean-creation argument when the
		// component is created.
		this.instance = this.applicationContext.getBean(ModelOneToMany.class, backofficeApplicationDef.getCrudLayoutDef(this.modelClass));
		// Stores FULL_WIDTH under the "jmg-default-width" key so layout code reading that key can
		// give this component a full-width default.
		ComponentUtil.setData(this.instance, "jmg-default-width", SeldaniaComponentConstants.ComponentColspan.FULL_WIDTH);
	}

	@Override
	public ModelOneToMany<MODEL, PARENT_MODEL> build() {
		// init() runs before super.build(), unlike the other builders here. The shared settings
		// are therefore applied to an already initialized component, and each call to build() runs
		// init() again.
		this.instance.init();
		super.build();
		return this.instance;
	}

	public Class<MODEL> getModelClass() {
		return modelClass;
	}

	public void setModelClass(Class<MODEL> modelClass) {
		this.modelClass = modelClass;
	}

	public ModelOneToManyBuilder<MODEL, PARENT_MODEL> setCreateVisible(boolean createVisible) {
		this.getComponent().setCreateVisible(createVisible);
		return this;
	}

	public ModelOneToManyBuilder<MODEL, PARENT_MODEL> setEditVisible(boolean editVisible) {
		this.getComponent().setEditVisible(editVisible);
		return this;
	}

	public ModelOneToManyBuilder<MODEL, PARENT_MODEL> setDeleteVisible(boolean deleteVisible) {
		this.getComponent().setDeleteVisible(deleteVisible);
		return this;
	}

	/**
	 * Decides edit visibility per MODEL item rather than with the single flag of setEditVisible.
	 */
	public ModelOneToManyBuilder<MODEL, PARENT_MODEL> setEditVisiblePredicate(Predicate<MODEL> editVisiblePredicate) {
		this.getComponent().setEditVisiblePredicate(editVisiblePredicate);
		return this;
	}

	/**
	 * Decides delete visibility per MODEL item, alongside the single setDeleteVisible flag.
	 */
	public ModelOneToManyBuilder<MODEL, PARENT_MODEL> setDeleteVisiblePredicate(Predicate<MODEL> deleteVisiblePredicate) {
		this.getComponent().setDeleteVisiblePredicate(deleteVisiblePredicate);
		return this;
	}
}
