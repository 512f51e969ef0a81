/*
 * Encodes grid values as text, with Date values formatted as dd-MM-yyyy.
 */
package org.seldania.ui.renderers;

import com.vaadin.ui.renderers.TextRenderer;

import elemental.json.Json;
import elemental.json.JsonValue;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JmgDateTextRenderer extends TextRenderer {

	private static final long serialVersionUID = 1L;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

	@Override
	public JsonValue encode(Object value) {

		// Null and non-Date values use TextRenderer's plain encoding.
		if (value == null || !(value instanceof Date)) {
			return super.encode(value);
		} else {
			return Json.create(dateFormat.format(value));
		}
	}
}
