package org.seldania.ui.component;

import com.google.common.collect.Sets;
import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.flow.component.Unit;

import java.util.List;

import org.seldania.model.entity.Model;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.seldania.ui.layout.crud.SelectTableLayout;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The "many" side of a many-to-many relation. The create button adds existing entities, searched
 * and picked in a SelectTableLayout dialog; the row delete only unlinks an entity from the parent.
 */
@Component
@Scope("prototype")
public class ModelManyToMany<MODEL extends Model, PARENT_MODEL extends Model> extends ModelToMany<MODEL, PARENT_MODEL> {

	public ModelManyToMany(final CrudLayoutDef<?, MODEL> crudLayoutDef) {
		super(crudLayoutDef);
	}

	@Override
	protected void createColumns() {
		super.createColumns();
		if (this.isDeleteVisible()) {
			this.actions.add(this.applicationContext.getBean(ModelToManyDeleteAction.class, this, this.getDeleteVisiblePredicate()));
		}
	}

	/**
	 * OK adds the selected rows through addItems, so addToParent links each one to the parent.
	 */
	@Override
	protected void doCreateNew() {
		final EnhancedDialog dialog = new EnhancedDialog();
		dialog.setModal(true);
		dialog.setHeader(this.crudLayoutDef.getName());
		dialog.setWidth(80, Unit.PERCENTAGE);
		dialog.setHeight(80, Unit.PERCENTAGE);
		final SelectLayout<MODEL> selectLayout = this.applicationContext.getBean(SelectLayout.class, this.crudLayoutDef);
		selectLayout.setOkHandler(layout -> {
			this.addItems(layout.getSelectedItems());
			dialog.close();
		});
		selectLayout.setCancelHandler(layout -> dialog.close());
		dialog.setContent(selectLayout);
		dialog.open();
	}

	@Override
	protected void doDelete(final List<MODEL> items) {
		// The counterpart of addToParent in addItems: the entities stay, the parent drops them.
		if (this.deleteFromParent != null) {
			items.forEach(each -> this.deleteFromParent.accept(each, this.getParentModel()));
		}
		super.doDelete(items);
	}

	@Override
	protected void updateContents(final MODEL item) {
		this.updateContents(Sets.newHashSet(item));
	}

	/**
	 * SelectTableLayout is abstract. As a prototype bean it gets its injections and the
	 * afterPropertiesSet that builds it.
	 */
	@Component
	@Scope("prototype")
	public static class SelectLayout<M extends Model> extends SelectTableLayout<M, M, Long> {
		public SelectLayout(final CrudLayoutDef<M, M> crudLayoutDef) {
			super(crudLayoutDef);
		}
	}
}
