/*
 * Abstract field that edits a LocalizedString through one text-valued subfield per language, with
 * subclasses supplying each subfield. The subfields are created lazily, one per entry of the
 * languages list, the first time the map is needed. For that reason setLanguages must come before
 * initContent or any value is set. initContent lays the subfields out either as a single field for
 * the current or first language, or as a grid of name and field rows. Values flow by locale code:
 * reading builds a new LocalizedString from every subfield, and writing fills each subfield, using
 * an empty string where no text exists.
 */
package org.seldania.ui.component;

import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.customfield.CustomField;
import com.vaadin.flow.component.grid.Grid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedString;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class LocalizedField<FIELD_TYPE extends AbstractField<?, String>>
extends CustomField<LocalizedString> {
	private static final long serialVersionUID = 1L;

	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;

	private List<Language> languages;
	private Language currentLanguage;
	/**
	 * Keyed by the Language objects of the languages list; empty until first use.
	 */
	private Map<Language, FIELD_TYPE> fieldMap = new HashMap<>();
	private DisplayMode displayMode = DisplayMode.ALL_LANGUAGES;

	public enum DisplayMode {
		ONE_LANGUAGE, ALL_LANGUAGES;
	}

	public LocalizedField() {
		this.currentLanguage = null;
	}

	/**
	 * Fills the map only while it is empty. A null language list throws here, an empty one leaves
	 * the map empty, and a non-empty map given through setFieldMap is used as it is.
	 */
	private Map<Language, FIELD_TYPE> getFieldMap() {
		if (this.fieldMap.isEmpty()) {
			this.languages.forEach(language -> this.fieldMap.put(language, this.createBasicField()));
		}
		return this.fieldMap;
	}

	protected abstract FIELD_TYPE createBasicField();

	/**
	 * Reads the display mode, languages and current language at call time; later changes to them
	 * do not rearrange content already added.
	 */
	public void initContent() {
		if (this.displayMode == DisplayMode.ONE_LANGUAGE) {
			// orElse evaluates languages.get(0) even when a current language is set, so this mode
			// needs a non-empty list in every case.
			Language language = Optional.ofNullable(this.currentLanguage).orElse(this.languages.get(0));
			this.add(this.getFieldMap().get(language));
		} else {
			Grid<Language> grid = new Grid<>();
			grid.setWidth(100.0f, Unit.PERCENTAGE);
			grid.setSelectionMode(Grid.SelectionMode.NONE);

			grid.addColumn(language -> language.getName()).setWidth("120px")
			.setResizable(false).setFlexGrow(0);
			// The grid shows the same field instances held in the map, so what is typed in a row
			// is what generateModelValue reads.
			grid.addComponentColumn(language -> this.getFieldMap().get(language))
			.setResizable(false).setFlexGrow(1);
			grid.setItems(this.languages);
			grid.setAllRowsVisible(true);
			// The grid's width is relative, so the field takes the width of its place.
			this.setWidthFull();
			this.add(grid);
		}
	}

	@Override
	protected LocalizedString generateModelValue() {
		LocalizedString value = new LocalizedString();
		// Every subfield contributes, empty ones included: with languages en and de holding
		// "Hello" and "", the result maps en to "Hello" and de to "".
		this.getFieldMap().entrySet().forEach(entry -> value.set(entry.getKey().getLocaleCode(), entry.getValue().getValue()));
		return value;
	}

	@Override
	protected void setPresentationValue(final LocalizedString value) {
		if (value == null) {
			// A null value blanks every subfield rather than leaving old text behind.
			this.getFieldMap().values().forEach(field -> field.setValue(""));
		} else {
			this.getFieldMap().entrySet().forEach(entry -> {
				Language language = entry.getKey();
				// Missing translations become an empty string, so each subfield receives a
				// non-null value.
				String textValue = Optional.ofNullable(value.get(language.getLocaleCode())).orElse("");
				FIELD_TYPE field = entry.getValue();
				field.setValue(textValue);
			});
		}
	}

	public SeldaniaComponentBuilderFactory getComponentBuilderFactory() {
		return this.componentBuilderFactory;
	}

	public void setComponentBuilderFactory(final SeldaniaComponentBuilderFactory componentBuilderFactory) {
		this.componentBuilderFactory = componentBuilderFactory;
	}

	public List<Language> getLanguages() {
		return this.languages;
	}

	public void setLanguages(final List<Language> languages) {
		this.languages = languages;
	}

	public Language getCurrentLanguage() {
		return this.currentLanguage;
	}

	public void setCurrentLanguage(final Language currentLanguage) {
		this.currentLanguage = currentLanguage;
	}

	public DisplayMode getDisplayMode() {
		return this.displayMode;
	}

	public void setDisplayMode(final DisplayMode displayMode) {
		this.displayMode = displayMode;
	}

	public void setFieldMap(final Map<Language, FIELD_TYPE> fieldMap) {
		this.fieldMap = fieldMap;
	}

}
