/*
 * Edits a list of ModelAttributeDef rows in an inline-editable grid with name, label and type
 * columns. The base ListGridField supplies fieldsGrid, helpLabel and the buttons; this subclass
 * fills them in through the two configure hooks and supplies blank rows through createEmptyItem.
 * Each column pairs a display renderer with an editor component bound through the grid editor's
 * single Binder, so a saved edit writes straight back into the row bean. The hooks read the
 * field-injected services, so they can only work once Spring has injected them.
 */
package org.seldania.ui.layout.component;

import com.google.common.collect.Lists;
import com.vaadin.data.Binder;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid.Column;
import com.vaadin.ui.TextField;

import org.seldania.model.ModelAttributeDef;
import org.seldania.model.enums.ModelAttributeType;
import org.seldania.services.message.LocalizedMessageService;
import org.seldania.ui.layout.utils.SeldaniaComponentFactory;
import org.seldania.vaadin.SeldaniaComponentBuilderFactory;
import org.seldania.vaadin.ui.JmgLocalizedTextField;
import org.seldania.vaadin.ui.ListGridField;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ModelAttributeDefListGridField extends ListGridField<ModelAttributeDef> {

  private static final long serialVersionUID = 1L;

  @Autowired
  protected LocalizedMessageService messageSource;

  @Autowired
  protected SeldaniaComponentFactory componentFactory;

  @Autowired
  protected SeldaniaComponentBuilderFactory componentBuilderFactory;

  /**
   * The caption goes to the base class; being prototype-scoped, each getBean call with a caption
   * argument yields a separate instance.
   */
  public ModelAttributeDefListGridField(final String caption) {
    super(caption);
  }

  @Override
  public ModelAttributeDef createEmptyItem() {
    // A blank row has no name, label or type; the label and type renderers turn null into empty
    // text, so such a row shows empty cells instead of failing.
    return new ModelAttributeDef();
  }

  @Override
  protected void configureGridColumns() {

    Column<ModelAttributeDef, ?> column;

    // All three columns bind to this one editor Binder, so saving the editor commits name, label
    // and type of the row together.
    Binder<ModelAttributeDef> attributeDefBinder = this.fieldsGrid.getEditor().getBinder();

    // name column
    column = this.fieldsGrid.addColumn(p -> p.getName())
        .setCaption(this.messageSource.getMessage("modelAttributeDef.name"))
        .setEditorBinding(attributeDefBinder
            .forField(new TextField())
            .bind(x -> x.getName(), (bean, value) -> bean.setName(value)));
    // Name and label both get expand ratio 1, so they split the leftover width equally while the
    // type column stays fixed at 200 pixels.
    column.setEditable(true).setExpandRatio(1);

    // label column
    JmgLocalizedTextField localizedTextField = this.componentBuilderFactory.createLocalizedTextFieldBuilder().build();
    // The cell shows only the label's default text, while the editor below edits the whole
    // LocalizedString.
    column = this.fieldsGrid.addColumn(p -> p.getLabel() == null ? "" : p.getLabel().getDefaultText())
        .setCaption(this.messageSource.getMessage("modelAttributeDef.label"))
        .setEditorBinding(attributeDefBinder
            .forField(localizedTextField)
            .bind(x -> x.getLabel(), (bean, value) -> bean.setLabel(value)));
    column.setEditable(true).setExpandRatio(1);

    // type column
    ComboBox<ModelAttributeType> typesCombo = this.componentFactory.newComboBox();
    // Every enum constant is offered, in declaration order.
    typesCombo.setDataProvider(DataProvider.ofCollection(Lists.newArrayList(ModelAttributeType.values())));
    // Captions come from the key "modelAttributeDef.type." plus the constant name, e.g. STRING
    // gives "modelAttributeDef.type.STRING"; the renderer below builds the same key, so cell text
    // and combo text match.
    typesCombo.setItemCaptionGenerator(attributeType -> this.messageSource.getMessage("modelAttributeDef.type." + attributeType.name()));

    column = this.fieldsGrid
        .addColumn(modelAttributeDef -> modelAttributeDef.getType() != null ? this.messageSource.getMessage("modelAttributeDef.type." + modelAttributeDef.getType().name()) : "")
        .setCaption(this.messageSource.getMessage("modelAttributeDef.type"))
        .setEditorBinding(attributeDefBinder
            .forField(typesCombo)
            .bind(x -> x.getType(), (bean, value) -> bean.setType(value)));
    column.setEditable(true).setWidth(200);

  }

  @Override
  protected void configureCaptions() {
    // Captions are set here rather than in the constructor because the message service is only
    // available after injection.
    this.helpLabel.setCaption(this.messageSource.getMessage("modelDef.attributesDef.help"));
    this.newElementButton.setCaption(this.messageSource.getMessage("modelDef.attributesDef.new"));
    this.removeElementsButton.setCaption(this.messageSource.getMessage("modelDef.attributesDef.delete"));
    this.fieldsGrid.getEditor().setSaveCaption(this.messageSource.getMessage("action.save"));
    this.fieldsGrid.getEditor().setCancelCaption(this.messageSource.getMessage("action.cancel"));
  }

}
