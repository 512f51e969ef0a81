package org.seldania.ui.component.builders;

import com.vaadin.flow.component.ComponentUtil;

import org.seldania.model.entity.Model;
import org.seldania.ui.component.ModelManyToMany;
import org.seldania.ui.layout.BackofficeApplicationDef;
import org.seldania.vaadin.components.SeldaniaComponentConstants;
import org.seldania.vaadin.ui.builder.SeldaniaComponentBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Builds a ModelManyToMany from the application context, using the crud layout definition of
 * modelClass.
 */
@Component
@Scope("prototype")
public class ModelManyToManyBuilder<MODEL extends Model, PARENT_MODEL extends Model>
		extends SeldaniaComponentBuilder<ModelManyToMany<MODEL, PARENT_MODEL>, ModelManyToManyBuilder<MODEL, PARENT_MODEL>> {

	@Autowired
	protected BackofficeApplicationDef backofficeApplicationDef;

	private final Class<MODEL> modelClass;

	public ModelManyToManyBuilder(final Class<MODEL> modelClass) {
		this.modelClass = modelClass;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		this.instance = this.applicationContext.getBean(ModelManyToMany.class, this.backofficeApplicationDef.getCrudLayoutDef(this.modelClass));
		// Spans the whole form row, as the one-to-many does.
		ComponentUtil.setData(this.instance, "jmg-default-width", SeldaniaComponentConstants.ComponentColspan.FULL_WIDTH);
	}

	@Override
	public ModelManyToMany<MODEL, PARENT_MODEL> build() {
		// init reads the flags set on the component, so it runs last, as in ModelOneToManyBuilder.
		this.instance.init();
		return super.build();
	}
}
