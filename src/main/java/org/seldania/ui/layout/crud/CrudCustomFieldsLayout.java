/*
 * Builds a form of typed input fields for the custom attributes defined for a class and binds them
 * to a CustomFields value holder. initialize must be called first: it loads the ModelAttributeDef
 * list from ModelDefService, creates one component per definition that has a label and a type,
 * binds it through a Binder to the matching typed getter and setter on CustomFields, and records
 * definition to component in customFieldsMap. setCustomFields later parses a stored string against
 * the keys of that map and rebinds, so the form shows loaded values, and getCustomFields returns
 * the holder that user edits write into. Until initialize runs, the map and binder are null.
 */
package org.seldania.ui.layout.crud;

import com.vaadin.data.Binder;
import com.vaadin.data.converter.LocalDateTimeToDateConverter;
import com.vaadin.data.converter.StringToBigDecimalConverter;
import com.vaadin.data.converter.StringToIntegerConverter;
import com.vaadin.data.converter.StringToLongConverter;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.DateTimeField;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldania.model.ModelAttributeDef;
import org.seldania.model.entity.LocalizedString;
import org.seldania.services.ModelDefService;
import org.seldania.services.message.LocalizedMessageService;
import org.seldania.vaadin.SeldaniaComponentBuilderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CrudCustomFieldsLayout extends VerticalLayout {
  private static final long serialVersionUID = 1L;
  private final Logger logger = LoggerFactory.getLogger(CrudCustomFieldsLayout.class);

  @Autowired
  private ModelDefService modelDefService;

  @Autowired
  private SeldaniaComponentBuilderFactory componentBuilderFactory;

  @Autowired
  private LocalizedMessageService messageSource;

  private Map<ModelAttributeDef, AbstractComponent> customFieldsMap;
  private CustomFields customFields;
  private Binder<CustomFields> customFieldsBinder;

  private FormLayout formLayout;

  public CrudCustomFieldsLayout() {
    this.formLayout = new FormLayout();
  }

  public void initialize(Class<?> clazz) {

    // Each call to initialize starts over with a new map, holder and binder.
    this.customFieldsMap = new HashMap<>();
    this.customFields = new CustomFields();

    this.customFieldsBinder = new Binder<>(CustomFields.class);
    // With setBean, each valid field change is written directly into the holder, with no separate
    // commit step.
    this.customFieldsBinder.setBean(this.customFields);

    // Definitions are looked up by the fully qualified class name.
    List<ModelAttributeDef> modelAttributeDefs = this.modelDefService.getModelAttributeDefs(clazz.getName());
    for (ModelAttributeDef eachAttributeDef : modelAttributeDefs) {
      Object field = null;
      String attributeCaption = "";
      LocalizedString attributeLabel = eachAttributeDef.getLabel();
      // A definition lacking a label or a type gets no field and no map entry, so setCustomFields
      // later ignores it as well.
      if (attributeLabel != null && eachAttributeDef.getType() != null) {
        // The caption is the label text for the current locale's language code, e.g. "en".
        attributeCaption = eachAttributeDef.getLabel().get(this.messageSource.getLocale().getLanguage());
        switch (eachAttributeDef.getType()) {
        case STRING:
          field = this.componentBuilderFactory.createTextFieldBuilder().build();
          ((AbstractComponent)field).setWidth(50, Unit.PERCENTAGE);
          // Seeding null puts the key in the holder's map, so getValuesMap lists the attribute
          // even if the user never touches it.
          this.getCustomFields().setStringValue(eachAttributeDef, null);
          this.customFieldsBinder
              .forField((TextField)field)
              .withNullRepresentation("")
              .bind(bean -> bean.getStringValue(eachAttributeDef),
                  (bean, value) -> bean.setStringValue(eachAttributeDef, value));
          break;
        case INTEGER:
          field = this.componentBuilderFactory.createTextFieldBuilder().build();
          this.getCustomFields().setIntegerValue(eachAttributeDef, null);
          this.customFieldsBinder
              .forField((TextField)field)
              .withNullRepresentation("")
              .withConverter(new StringToIntegerConverter(messageSource.getMessage("converters.mustBeInteger")))
              .bind(bean -> bean.getIntegerValue(eachAttributeDef),
                  (bean, value) -> bean.setIntegerValue(eachAttributeDef, value));
          break;
        case LONG:
          field = this.componentBuilderFactory.createTextFieldBuilder().build();
          this.getCustomFields().setLongValue(eachAttributeDef, null);
          this.customFieldsBinder
              .forField((TextField)field)
              .withNullRepresentation("")
              .withConverter(new StringToLongConverter(messageSource.getMessage("converters.mustBeInteger")))
              .bind(bean -> bean.getLongValue(eachAttributeDef),
                  (bean, value) -> bean.setLongValue(eachAttributeDef, value));
          break;
        case DECIMAL:
          field = this.componentBuilderFactory.createTextFieldBuilder().build();
          this.getCustomFields().setBigDecimalValue(eachAttributeDef, null);
          this.customFieldsBinder
              .forField((TextField)field)
              .withNullRepresentation("")
              .withConverter(new StringToBigDecimalConverter(messageSource.getMessage("converters.mustBeNumber")))
              .bind(bean -> bean.getBigDecimalValue(eachAttributeDef),
                  (bean, value) -> bean.setBigDecimalValue(eachAttributeDef, value));
          break;
        case BOOLEAN:
          // The checkbox takes its caption in the constructor; the common setCaption after the
          // switch sets the same text again.
          field = new CheckBox(attributeCaption);
          this.getCustomFields().setBooleanValue(eachAttributeDef, null);
          this.customFieldsBinder
              .forField((CheckBox)field)
              .bind(bean -> bean.getBooleanValue(eachAttributeDef),
                  (bean, value) -> bean.setBooleanValue(eachAttributeDef, value));
          break;
        case DATETIME:
          field = componentBuilderFactory.createDateTimeFieldBuilder().build();
          this.customFields.setDateValue(eachAttributeDef, null);
          ((DateTimeField)field).setDateFormat("dd/MM/yyyy");
          this.customFieldsBinder
              .forField((DateTimeField)field)
              .withConverter(new LocalDateTimeToDateConverter(ZoneId.systemDefault()))
              .bind(bean -> bean.getDateValue(eachAttributeDef),
                  (bean, value) -> bean.setDateValue(eachAttributeDef, value));
          break;
        // Every type reaching this switch needs a case, because the lines after it cast and use
        // field.
        default:
          break;
        }

        ((AbstractComponent)field).setCaption(attributeCaption);
        // These keys are the only definitions setCustomFields later parses against.
        this.customFieldsMap.put(eachAttributeDef, (AbstractComponent)field);
        this.formLayout.addComponent((com.vaadin.ui.Component)field);
      }
    }

    this.addComponent(this.formLayout);
  }

  public void setCustomFields(String customFields) {
    // The holder is replaced, not updated, and only attributes that got a field are read from the
    // string.
    this.customFields = CustomFields.parse(new ArrayList<ModelAttributeDef>(this.customFieldsMap.keySet()), customFields);
    // Rebinding makes every field show the parsed values and sends later edits to the new holder;
    // without it edits would go to the discarded one.
    this.customFieldsBinder.setBean(this.customFields);
  }

  public CustomFields getCustomFields() {
    return this.customFields;
  }

}
