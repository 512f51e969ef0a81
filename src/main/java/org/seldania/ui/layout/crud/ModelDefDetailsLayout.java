/*
 * Details form for ModelDef that places the attribute-definition grid in the main panel and copies
 * the attribute list between that grid and the edited ModelDef. updateFields loads the list into
 * the grid after the base fields are filled; updateTargetObject, after the base copy, points every
 * row back at the target and stores the list on it. createMainPanel must run before either, since
 * both use the grid it creates.
 */
package org.seldania.ui.layout.crud;

import com.vaadin.data.ValidationException;

import org.seldania.model.ModelDef;
import org.seldania.ui.layout.component.ModelAttributeDefListGridField;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ModelDefDetailsLayout extends CrudDetailsLayout<ModelDef> {

  private static final long serialVersionUID = 1L;

  @Autowired
  protected ApplicationContext applicationContext;

  private ModelAttributeDefListGridField modelAttributesDefField;

  @Override
  protected CrudDetailsPanel createMainPanel() {
    CrudDetailsPanel panel = this.componentFactory.newCrudDetailsPanel();
    panel.setName(this.messageSource.getMessage("form.basic.info"));

    // The caption argument is passed to the prototype bean's constructor, giving this panel its
    // own grid instance.
    this.modelAttributesDefField = this.applicationContext.getBean(ModelAttributeDefListGridField.class,
        this.messageSource.getMessage("modelDef.attributesDef"));

    panel.addComponent(this.modelAttributesDefField);

    return panel;
  }

  @Override
  public void updateFields(Object savedItem) {
    super.updateFields(savedItem);
    // With no target object the grid keeps whatever rows it already shows.
    if (this.targetObject != null)
      this.modelAttributesDefField.setValue(this.targetObject.getAttributesDef());
  }

  @Override
  public void updateTargetObject() throws ValidationException {
    super.updateTargetObject();
    // The owner is set on every row, including rows added as blank items, before the list is
    // stored, so each definition refers to its ModelDef.
    this.modelAttributesDefField.getValue().stream().forEach(each -> each.setModelDef(this.targetObject));
    this.targetObject.setAttributesDef(this.modelAttributesDefField.getValue());
  }

  @Override
  protected Class<ModelDef> getTargetObjectClass() {
    return ModelDef.class;
  }

}
