/*
 * Lets a text field edit a byte-array property by encoding the text as UTF-8 bytes and decoding
 * the bytes back into text.
 */
package org.seldania.ui.layout.converters;

import com.vaadin.flow.data.binder.Result;
import com.vaadin.flow.data.binder.ValueContext;
import com.vaadin.flow.data.converter.Converter;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class StringToByteConverter implements Converter<String, byte[]> {

	private static final long serialVersionUID = -5775962504859167749L;

	@Override
	public Result<byte[]> convertToModel(final String value, final ValueContext context) {
		try {
			return Result.ok(value.getBytes("UTF-8"));
		} catch (final UnsupportedEncodingException e) {
			return Result.error(e.getMessage());
		}
	}

	@Override
	public String convertToPresentation(final byte[] value, final ValueContext context) {
		// A null array is shown as an empty field instead of being decoded.
		if (value == null) {
			return "";
		}

		return new String(value, StandardCharsets.UTF_8);
	}

}
