/*
 * Builds an export panel that turns entities into a downloadable CSV file. initialize creates the
 * mark-all box, the export type radio group and a download button whose stream comes from export
 * only when the download starts. attach then resets the column checkboxes and lets the subclass
 * add its columns through setExportableFields and addExportableColumn. export picks the row source
 * from the chosen type, and generateCSV lets the subclass call applyFieldSelection, then writes
 * the header through addColumnHeaders and the rows through addItems. Header and rows share
 * exportableCheckBoxes for column order and exportableColumns for column positions, so the header
 * must be written first.
 */
package org.seldania.ui.layout.crud.ie;

import com.vaadin.server.FileDownloader;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.RadioButtonGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.seldania.model.entity.BasicModel;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.exception.RepositoryForClassNotDefinedException;
import org.seldania.model.search.SearchSpecification;
import org.seldania.services.DatasourceServices;
import org.seldania.services.message.LocalizedMessageService;
import org.seldania.vaadin.SeldaniaComponentBuilderFactory;
import org.seldania.vaadin.ui.engine.MultiLanguageTextDef;
import org.seldania.vaadin.util.OnDemandFileDownloader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class CrudExportLayout<T extends BasicModel<?>> extends CssLayout {
	private static final long serialVersionUID = 1L;
	protected static final Logger logger = LoggerFactory.getLogger(CrudExportLayout.class);

	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;
	@Autowired
	protected LocalizedMessageService messageSource;
	@Autowired
	protected DatasourceServices datasourceServices;
	@Autowired
	protected DecimalFormat df;
	@Autowired
	protected SimpleDateFormat sdf;

	protected Panel exportPanel;
	protected Button exportButton;
	/**
	 * Rows exported by SELECTION, set from outside through setSelectedItems.
	 */
	protected Collection<T> selectedItems;
	/**
	 * Also decides whether SELECTION is enabled and preselected: a null or empty collection
	 * disables it.
	 */
	protected Collection<T> allItems;
	/**
	 * One entry per header cell, rebuilt by addColumnHeaders during each export. A column with
	 * several labels appears once per label, and addItems uses the position of its first entry.
	 */
	protected List<ExportableColumn> exportableColumns;

	protected CssLayout exportableFieldsLayout;
	protected RadioButtonGroup<ExportType> exportTypeSelector;
	protected CheckBox markAllCheckBox;
	/**
	 * The per-column checkboxes in display order; the header and every row both walk this list, so
	 * its order is the CSV column order.
	 */
	protected List<CheckBox> exportableCheckBoxes = new ArrayList<>();

	protected SearchSpecification<T, ?> searchSpecification;

	protected Class<T> tClazz;
	protected String entityManagerBeanName;
	protected boolean searchEnabled;

	public CrudExportLayout() {
		this.setSizeFull();
		this.setStyleName("export-fields-layout");

		this.exportableFieldsLayout = new CssLayout();
		this.exportableFieldsLayout.setStyleName("export-fields-selection-layout");

		this.setStyleName("export-definition-layout");
	}

	/**
	 * Runs each time the layout is attached, so the field list is rebuilt from scratch. initialize
	 * must have run first, because this uses markAllCheckBox and exportableColumns.
	 */
	@Override
	public void attach() {
		super.attach();

		// Unticking mark-all first also unticks every checkbox still left in the list from the
		// previous attach, through the listener set in initialize.
		this.markAllCheckBox.setValue(false);

		this.exportableColumns.clear();
		this.exportableCheckBoxes.clear();
		this.exportableFieldsLayout.removeAllComponents();
		this.exportableFieldsLayout.addComponents(this.markAllCheckBox);
		// The subclass adds its columns here, normally through addExportableColumn, after the
		// mark-all box so that the box stays first.
		this.setExportableFields();

		for (final CheckBox eachCheckBox : this.exportableCheckBoxes) {
			eachCheckBox.clear();
		}

		// Preselects the narrowest scope: SELECTION when items were handed in, otherwise SEARCH if
		// that option exists, otherwise ALL.
		if (!CollectionUtils.isEmpty(this.allItems)) {
			this.exportTypeSelector.setSelectedItem(ExportType.SELECTION);
		} else if (this.searchEnabled) {
			this.exportTypeSelector.setSelectedItem(ExportType.SEARCH);
		} else {
			this.exportTypeSelector.setSelectedItem(ExportType.ALL);
		}
	}

	/**
	 * Must be called once before the layout is attached. fileNameKey is resolved through the
	 * message service at download time, and .csv is appended to it.
	 */
	public void initialize(final Class<T> clazz, final String fileNameKey, final boolean searchEnabled) {

		this.tClazz = clazz;
		this.exportableColumns = new ArrayList<>();
		this.searchEnabled = searchEnabled;

		this.markAllCheckBox = this.componentBuilderFactory.createCheckBoxBuilder().setCaption("export.fields.all").build();
		this.markAllCheckBox.setStyleName("select-all");
		this.markAllCheckBox.addValueChangeListener(e -> {
			final boolean isChecked = e.getValue();
			for (final CheckBox eachCheckBox : this.exportableCheckBoxes) {
				eachCheckBox.setValue(isChecked);
			}
		});

		// The CSV is built only when the download is requested, from the choices made at that
		// moment; getStream returns null when export returns null or throws
		// UnsupportedEncodingException.
		final FileDownloader fd = new OnDemandFileDownloader(new OnDemandFileDownloader.OnDemandStreamResource() {
			private static final long serialVersionUID = 1L;

			@Override
			public InputStream getStream() {
				try {
					return CrudExportLayout.this.export();
				} catch (final UnsupportedEncodingException e) {
					logger.error(e.getMessage(), e);
				}

				return null;
			}

			@Override
			public String getFilename() {
				return CrudExportLayout.this.messageSource.getMessage(fileNameKey) + ".csv";
			}
		});
		fd.setOverrideContentType(false);

		final Button exportButton = this.componentBuilderFactory.createButtonBuilder().setMultiLanguageTextDef(MultiLanguageTextDef.builder().key("action.export").build()).build();
		fd.extend(exportButton);

		this.exportTypeSelector = new RadioButtonGroup<>();
		if (searchEnabled) {
			this.exportTypeSelector.setItems(ExportType.ALL, ExportType.SEARCH, ExportType.SELECTION);
		} else {
			this.exportTypeSelector.setItems(ExportType.ALL, ExportType.SELECTION);
		}
		this.exportTypeSelector.setItemEnabledProvider(item -> {
			// SELECTION is disabled while allItems is null or empty; every other type stays
			// enabled.
			return !item.equals(ExportType.SELECTION) || !CollectionUtils.isEmpty(this.allItems);
		});
		this.exportTypeSelector.setItemCaptionGenerator(item -> {
			return this.messageSource.getMessage("export.type." + item.name());
		});
		this.exportTypeSelector.setCaption(this.messageSource.getMessage("export.type.text"));
		this.exportTypeSelector.addStyleName("horizontal");

		final Label exportFieldsText = this.componentBuilderFactory.createLabelBuilder().setCaption("export.fields.text").build();
		exportFieldsText.setStyleName("export-fields-text");

		final CssLayout exportFunctionsLayout = new CssLayout();
		exportFunctionsLayout.setStyleName("export-functions-layout");
		exportFunctionsLayout.addComponents(this.exportTypeSelector, exportFieldsText);

		this.addComponents(exportFunctionsLayout, this.exportableFieldsLayout, exportButton);
	}

	public abstract void applyFieldSelection();

	public abstract void setExportableFields();
	
	public abstract void setTClass();

	public abstract Supplier<String> getEntityNameSupplier();

	public abstract void setEntityManagerBeanName();

	public void setSearchSpecification(SearchSpecification<T, ?> specification) {
		this.searchSpecification = specification;
	}

	protected void addExportableField(Component component) {
		this.exportableFieldsLayout.addComponent(component);
	}

	/**
	 * The checkbox caption is the attribute name as literal text, and the column is stored as the
	 * checkbox data so that header and row writing can read it back.
	 */
	protected void addExportableColumn(ExportableColumn exportableColumn) {
		final MultiLanguageTextDef caption = MultiLanguageTextDef.builder().text(exportableColumn.getAttributeName().get()).build();
		final CheckBox fieldCheckBox = this.componentBuilderFactory.createCheckBoxBuilder().setMultiLanguageTextDef(caption).build();
		fieldCheckBox.setData(exportableColumn);
		this.addExportableField(fieldCheckBox);
		this.exportableCheckBoxes.add(fieldCheckBox);
	}

	/**
	 * Writes the whole CSV into memory and returns it as a byte stream. The row source depends on
	 * the selected type: allItems for ALL, selectedItems for SELECTION, or a datasource query with
	 * the current searchSpecification for SEARCH.
	 */
	public InputStream export() throws UnsupportedEncodingException {
		InputStream is = null;
		final OutputStream os = new ByteArrayOutputStream();
		final OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
		try {
			Stream<T> tStream = null;
			switch (this.exportTypeSelector.getValue()) {
			case ALL:
			{
				setEntityManagerBeanName();
				setTClass();
				tStream = this.allItems.stream();
				break;
			}
			case SELECTION:
				tStream = this.selectedItems.stream();
				break;
			case SEARCH:
				try {
					setEntityManagerBeanName();
					setTClass();
					tStream = this.datasourceServices.streamAll(tClazz, this.searchSpecification, this.entityManagerBeanName);
				} catch (RepositoryForClassNotDefinedException e1) {
					logger.error(e1.getMessage(), e1);
					// Nothing to read: no file, as when UTF-8 is rejected.
					return null;
				}
			default:
				break;
			}
			// generateCSV flushes the writer after the header and after each row, so every
			// character has reached the byte buffer before it is copied below.
			this.generateCSV(tStream, osw);
			is = new ByteArrayInputStream(((ByteArrayOutputStream) os).toByteArray());
		} finally {
			try {
				os.close();
				osw.close();
			} catch (final IOException e) {
				CrudExportLayout.logger.error(e.getMessage(), e);
			}
		}

		return is;
	}

	/**
	 * applyFieldSelection runs after exportableColumns is emptied, and addColumnHeaders refills
	 * the list before addItems needs the column positions.
	 */
	private void generateCSV(final Stream<T> tStream, final OutputStreamWriter osw) {
		this.exportableColumns.clear();
		this.applyFieldSelection();

		this.addColumnHeaders(osw);
		this.addItems(tStream, osw);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addColumnHeaders(final OutputStreamWriter osw) {
		// A non-blank entity name adds a leading empty header cell, matching the entity name that
		// addItems writes at the start of each row.
		if (StringUtils.isNotBlank(this.getEntityNameSupplier().get())) {
			this.addToOs(osw, ",");
		}
		// Each label writes its own cell followed by a comma. Example: ticked column A with one
		// label and column B with labels x and y, with a blank entity name, give the header A,B -
		// x,B - y, and exportableColumns [A, B, B].
		this.exportableCheckBoxes.stream().forEach(exportableCheckBox -> {
			if (exportableCheckBox.getValue()) {
				final ExportableColumn exportableColumn = (ExportableColumn) exportableCheckBox.getData();
				for (Supplier<String> eachLabel : exportableColumn.getLabelSuppliers()) {
					if (exportableColumn.getLabelSuppliers().size() == 1) {
						this.addToOs(osw, eachLabel.get().trim());
					} else {
						this.addToOs(osw, exportableColumn.getAttributeName().get() + " - " + eachLabel.get().trim());
					}
					this.addToOs(osw, ",");
					this.exportableColumns.add(exportableColumn);
				}
			}
		});
		this.addToOs(osw, "\n");
		try {
			osw.flush();
		} catch (final IOException e) {
			CrudExportLayout.logger.error(e.getMessage(), e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addItems(final Stream<T> tStream, final OutputStreamWriter osw) {
		// Writes one line per item: an optional entity name cell, then the ticked columns in
		// checkbox order, with each value escaped for CSV.
		tStream.forEach(item -> {
			final String entityName = this.getEntityNameSupplier().get();
			if (StringUtils.isNotBlank(entityName)) {
				this.addToOs(osw, entityName);
				this.addToOs(osw, ",");
			}
			this.exportableCheckBoxes.stream().forEach(exportableCheckBox -> {
				if (exportableCheckBox.getValue()) {
					// Every ticked column but the first follows a comma.
					if (exportableCheckBox != this.exportableCheckBoxes.stream().filter(CheckBox::getValue).findFirst().get()) {
						this.addToOs(osw, ",");
					}
					final ExportableColumn exportableColumn = (ExportableColumn) exportableCheckBox.getData();
					final Function<T, Object> valueProvider = exportableColumn.getValueProvider();
					final Object value = valueProvider.apply(item);
					// A collection value is written below the row instead of in a cell: a new line
					// with the attribute name, then one line per element, pushed right by
					// columnIndex + 1 commas. Example: a column whose first header entry is at
					// index 1 starts each element line with two commas; an element that is itself
					// a collection fills one cell per inner value.
					if (value instanceof Collection) {
						final int columnIndex = this.exportableColumns.indexOf(exportableColumn);
						this.addToOs(osw, "\n");
						this.addToOs(osw, exportableColumn.getAttributeName().get());
						for (final Object eachItem : (Collection) value) {
							for (int i = 0; i < columnIndex + 1; i++) {
								this.addToOs(osw, ",");
							}
							if (eachItem instanceof Collection) {
								for (final Object eachValue : (Collection) eachItem) {
									final String stringValue = this.getValue(eachValue);
									this.addToOs(osw, StringEscapeUtils.escapeCsv(stringValue));
									this.addToOs(osw, ",");
								}
							} else {
								final String stringValue = this.getValue(eachItem);
								this.addToOs(osw, StringEscapeUtils.escapeCsv(stringValue));
								this.addToOs(osw, ",");
							}
							this.addToOs(osw, "\n");
						}
					} else {
						final String stringValue = this.getValue(value);
						this.addToOs(osw, StringEscapeUtils.escapeCsv(stringValue));
					}
				}
			});
			this.addToOs(osw, "\n");
			try {
				osw.flush();
			} catch (final IOException e) {
				CrudExportLayout.logger.error(e.getMessage(), e);
			}
		});
	}

	public void setSelectedItems(final Collection<T> selectedItems) {
		this.selectedItems = selectedItems;
	}

	public void setAllItems(final Collection<T> allItems) {
		this.allItems = allItems;
	}

	/**
	 * Write failures are logged and not rethrown, so the export carries on to the end even if some
	 * text was not written.
	 */
	private void addToOs(final OutputStreamWriter osw, final String text) {
		try {
			osw.write(text);
		} catch (final IOException e) {
			CrudExportLayout.logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Converts one cell value to text: null becomes empty, doubles and dates use the injected
	 * formats, booleans become the localized yes or no, a LocalizedString uses the current
	 * locale's language, and any other type uses toString.
	 */
	private String getValue(final Object value) {
		if (value == null) {
			return "";
		}

		if (value instanceof Integer) {
			return ((Integer) value).toString();
		}

		if (value instanceof Long) {
			return ((Long) value).toString();
		}

		if (value instanceof Double) {
			return df.format(value);
		}

		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toString();
		}

		if (value instanceof Date) {
			return this.sdf.format((Date) value);
		}
		if (value instanceof String) {
			// Each carriage return and each line feed becomes a space before trimming, so the
			// value stays on one CSV line; a value with a CR LF pair between a and b comes out as
			// a, two spaces, b.
			return ((String) value).replace("\r", " ").replace("\n", " ").replace("\r\n", " ").trim();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? this.messageSource.getMessage("boolean.yes") : this.messageSource.getMessage("boolean.no");
		}

		if (value instanceof LocalizedString) {
			return ((LocalizedString) value).get(this.messageSource.getLocale().getLanguage()).trim();
		}

		return value.toString();
	}

	/**
	 * One exportable column: the attribute name shown on its checkbox, one header label per entry
	 * in labelSuppliers, and a function that reads the cell value from an item.
	 */
	protected class ExportableColumn {
		private List<Supplier<String>> labelSuppliers;
		private Function<T, Object> valueProvider;
		private Supplier<String> attributeName;

		/**
		 * The single label also serves as the attribute name, so the header cell is just that
		 * label.
		 */
		public ExportableColumn(final Supplier<String> label, final Function<T, Object> valueProvider) {
			this(label, Collections.singletonList(label), valueProvider);
		}

		public ExportableColumn(final Supplier<String> attributeName, final List<Supplier<String>> labelSuppliers, final Function<T, Object> valueProvider) {
			this.attributeName = attributeName;
			this.labelSuppliers = labelSuppliers;
			this.valueProvider = valueProvider;
		}

		public List<Supplier<String>> getLabelSuppliers() {
			return this.labelSuppliers;
		}

		public Function<T, Object> getValueProvider() {
			return this.valueProvider;
		}

		public Supplier<String> getAttributeName() {
			return attributeName;
		}
	}

	/**
	 * Each name also forms the caption key export.type.<name> used by the type selector.
	 */
	protected enum ExportType {
		ALL, SEARCH, SELECTION;
	}
}
