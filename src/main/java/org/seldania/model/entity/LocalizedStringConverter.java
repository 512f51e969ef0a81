/*
 * JPA converter applied automatically to every LocalizedString attribute, stored as a JSON string
 * of code to text. A null attribute becomes a null column, but a null column reads back as an
 * empty LocalizedString, so null does not survive a round trip. Jackson failures in either
 * direction surface as IllegalArgumentException.
 */
package org.seldania.model.entity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

import java.util.Map;

/**
 * Stores a LocalizedString as a JSON object of code to text, e.g. {"ca":"Desar","en":"Save"}, so
 * data.sql can write it by hand.
 */
@Converter(autoApply = true)
public class LocalizedStringConverter implements AttributeConverter<LocalizedString, String> {

    /**
     * A single shared mapper; ObjectMapper is thread safe once it is configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public String convertToDatabaseColumn(final LocalizedString localizedString) {
        try {
            // Serializes the TreeMap, so keys come out sorted: en, es.
            return localizedString == null ? null : MAPPER.writeValueAsString(localizedString.values);
        } catch (final JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public LocalizedString convertToEntityAttribute(final String json) {
        try {
            final LocalizedString localizedString = new LocalizedString();
            if (json != null) {
                // Copied into the new object's TreeMap, so key order in the column does not
                // matter.
                localizedString.values.putAll(MAPPER.readValue(json, new TypeReference<Map<String, String>>() { }));
            }
            return localizedString;
        } catch (final JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
