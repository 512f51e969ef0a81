/*
 * Row action that puts a pencil button in each row of a ModelOneToMany; a click opens that row's
 * item in the owner's edit dialog, whose OK handler saves it and refreshes the rows.
 */
package org.seldania.ui.component;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.icon.VaadinIcon;

import java.util.function.Predicate;

import org.seldania.model.entity.Model;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ModelOneToManyEditAction <T extends Model, P extends Model> extends ModelOneToManyAction<T, P> {

    public ModelOneToManyEditAction(final ModelOneToMany<T, P> modelOneToMany) {
        super(modelOneToMany);
    }

    /**
     * ModelOneToMany.createColumns looks this bean up with the owner and a predicate, which
     * matches this constructor.
     */
    public ModelOneToManyEditAction(final ModelOneToMany<T, P> modelOneToMany, final Predicate<T> visiblePredicate) {
        super(modelOneToMany, visiblePredicate);
    }

    @Override
    protected com.vaadin.flow.component.Component getComponent(final T relatedObject) {
        // Called once per drawn row, so each button captures its own row's item.
        Button editButton = this.componentBuilderFactory.createButtonBuilder()
                .addClassName("to-many-row-action-button")
                .setIcon(VaadinIcon.PENCIL.create()).build();
        editButton.addClickListener(event -> this.doEdit(relatedObject));

        return editButton;
    }

    private void doEdit(final T targetObject) {
        this.modelOneToMany.openEditDialog(targetObject);
    }
}
