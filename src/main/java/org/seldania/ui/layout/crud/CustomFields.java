/*
 * Holds custom attribute values keyed by ModelAttributeDef, with typed accessors that cast the
 * stored Object to the type asked for. parse builds an instance from a JSON object whose property
 * names are attribute names, converting each value according to the attribute's type, and
 * getValuesMap turns the values back into a name-keyed map. A typed getter assumes the stored
 * value has its type; a value of another type raises ClassCastException.
 */
package org.seldania.ui.layout.crud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.seldania.model.ModelAttributeDef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomFields {
  private static final Logger logger = LoggerFactory.getLogger(CustomFields.class);
  /**
   * Keys depend on ModelAttributeDef's equals and hashCode; a key may map to null, which marks a
   * known attribute that has no value.
   */
  private Map<ModelAttributeDef, Object> customFieldValues;

  public CustomFields() {
    this.customFieldValues = new HashMap<>();
  }

  public Map<ModelAttributeDef, Object> getCustomFieldValues() {
    return this.customFieldValues;
  }

  public void setCustomFieldValues(Map<ModelAttributeDef, Object> customFieldValues) {
    // The given map itself is stored, so later changes made through the caller's reference show up
    // here.
    this.customFieldValues = customFieldValues;
  }

  public Object getValue(ModelAttributeDef attributeDef) {
    return this.customFieldValues.get(attributeDef);
  }

  public void setValue(ModelAttributeDef attributeDef, Object value) {
    this.customFieldValues.put(attributeDef, value);
  }

  public String getStringValue(ModelAttributeDef attributeDef) {
    return (String)this.customFieldValues.get(attributeDef);
  }

  public void setStringValue(ModelAttributeDef attributeDef, String value) {
    this.customFieldValues.put(attributeDef, value);
  }

  public Integer getIntegerValue(ModelAttributeDef attributeDef) {
    return (Integer)this.customFieldValues.get(attributeDef);
  }

  public void setIntegerValue(ModelAttributeDef attributeDef, Integer value) {
    this.customFieldValues.put(attributeDef, value);
  }

  public Long getLongValue(ModelAttributeDef attributeDef) {
    return (Long)this.customFieldValues.get(attributeDef);
  }

  public void setLongValue(ModelAttributeDef attributeDef, Long value) {
    this.customFieldValues.put(attributeDef, value);
  }

  public BigDecimal getBigDecimalValue(ModelAttributeDef attributeDef) {
    return (BigDecimal)this.customFieldValues.get(attributeDef);
  }

  public void setBigDecimalValue(ModelAttributeDef attributeDef, BigDecimal value) {
    this.customFieldValues.put(attributeDef, value);
  }

  public Boolean getBooleanValue(ModelAttributeDef attributeDef) {
    return (Boolean)this.customFieldValues.get(attributeDef);
  }

  public void setBooleanValue(ModelAttributeDef attributeDef, Boolean value) {
    this.customFieldValues.put(attributeDef, value);
  }

  public Date getDateValue(ModelAttributeDef attributeDef) {
    return (Date)this.customFieldValues.get(attributeDef);
  }

  public void setDateValue(ModelAttributeDef attributeDef, Date value) {
    this.customFieldValues.put(attributeDef, value);
  }

  /**
   * Entries are keyed by attribute name; two definitions with the same name collapse into one
   * entry, and null values are kept.
   */
  public Map<String, Object> getValuesMap() {
    Map<String, Object> valuesMap = new HashMap<String, Object>();
    this.customFieldValues.forEach((key, value) -> {
      valuesMap.put(key.getName(), value);
    });
    return valuesMap;
  }

  public static CustomFields parse(List<ModelAttributeDef> attributeDefs, String customFieldsString) {
    CustomFields customFields = new CustomFields();
    // A null string gives a holder with no keys at all, unlike a JSON object missing a property,
    // which yields a null entry for that attribute.
    if (customFieldsString == null)
      return customFields;
    ObjectMapper objectMapper = new ObjectMapper();
    try {
      // Malformed JSON is caught and logged below, and the empty holder is returned.
      JsonNode rootNode = objectMapper.readTree(customFieldsString);
      attributeDefs.forEach(attributeDef -> {
        try {
          // A missing property and a JSON null both give null; a scalar becomes its text, e.g. the
          // number 12 gives "12" and true gives "true".
          String stringValue = Optional.ofNullable(rootNode.get(attributeDef.getName())).map(node -> node.isNull() ? null : node.asText()).orElse(null);
          if (stringValue != null) {
            // Apart from STRING, the text is re-read as a JSON value of the target type, so "true"
            // becomes Boolean.TRUE and a numeric text such as "1500000000000" becomes a Date at
            // that many epoch milliseconds.
            switch (attributeDef.getType()) {
            case BOOLEAN:
              Boolean booleanValue = objectMapper.readValue(stringValue, Boolean.class);
              customFields.setBooleanValue(attributeDef, booleanValue);
              break;
            case DATETIME:
              Date dateValue = objectMapper.readValue(stringValue, Date.class);
              customFields.setDateValue(attributeDef, dateValue);
              break;
            case DECIMAL:
              BigDecimal decimalValue = objectMapper.readValue(stringValue, BigDecimal.class);
              customFields.setBigDecimalValue(attributeDef, decimalValue);
              break;
            case INTEGER:
              Integer integerValue = objectMapper.readValue(stringValue, Integer.class);
              customFields.setIntegerValue(attributeDef, integerValue);
              break;
            case LONG:
              Long longValue = objectMapper.readValue(stringValue, Long.class);
              customFields.setLongValue(attributeDef, longValue);
              break;
            case STRING:
              // String values are kept as text, so a JSON number 12 is stored as "12".
              customFields.setStringValue(attributeDef, stringValue);
              break;
            default:
              break;
            }
          } else {
            // An explicit null keeps the attribute present as a key, matching the seeding done
            // when fields are built.
            customFields.setValue(attributeDef, null);
          }
        } catch(IOException e) {
          // A value that fails conversion, e.g. "abc" for INTEGER, is logged and its attribute
          // gets no key, while the remaining attributes are still parsed.
          logger.error(e.getMessage(), e);
        }
      });
    } catch(IOException e1) {
      logger.error(e1.getMessage(), e1);
    }

    return customFields;
  }

}
