/*
 * Builds a Vaadin screen that imports entities from an uploaded file in two steps: upload and
 * preview, then an explicit import. initialize stacks four parts in order: a preview panel, a
 * stats panel, an upload panel and a row of controls. An upload is written to a temp file, parsed
 * by the subclass's importer into previewStats, shown in a grid built from the entity class, and
 * followed by refreshed insert, update, delete and error counts. The delete-all checkbox passes
 * its value to the importer before the counts are recomputed. The import button runs the importer
 * and then notifies the registered listeners.
 */
package org.seldania.ui.layout.crud.ie;

import com.vaadin.server.FileDownloader;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Upload;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.seldania.model.entity.BasicModel;
import org.seldania.model.portable.ImportStats;
import org.seldania.model.search.SearchSpecification;
import org.seldania.services.ie.AbstractImporter;
import org.seldania.services.ie.CrudImportListener;
import org.seldania.services.ie.Importer;
import org.seldania.services.message.LocalizedMessageService;
import org.seldania.ui.layout.utils.SeldaniaComponentFactory;
import org.seldania.ui.renderers.JmgDateTextRenderer;
import org.seldania.vaadin.SeldaniaComponentBuilderFactory;
import org.seldania.vaadin.ui.JmgNotification;
import org.seldania.vaadin.util.OnDemandFileDownloader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.vaadin.dialogs.ConfirmDialog;

/**
 * T is the entity type; subclasses supply the Importer that does all parsing, counting and
 * importing.
 */
public abstract class CrudImportLayout<T extends BasicModel<?>> extends VerticalLayout {

	private static final long serialVersionUID = 1L;

	private final static Logger logger = LoggerFactory.getLogger(CrudImportLayout.class);

	@Autowired
	protected SeldaniaComponentFactory componentFactory;

	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;

	@Autowired
	protected LocalizedMessageService messageSource;

	/**
	 * Created on first use; keeps registration order, and adding the same listener twice has no
	 * effect.
	 */
	private LinkedHashSet<CrudImportListener> listeners;

	/**
	 * Used by createPreviewGrid to build one grid column per property of the entity.
	 */
	private Class<T> clazz;

	protected SearchSpecification<T, ?> searchSpecification;

	protected Grid<T> previewGrid;
	protected Grid<ImportStats<T>> statsGrid;
	protected Grid<String> resultGrid;

	protected Label resultLabel;

	protected Button importButton;
	protected Button generateSampleButton;

	protected CheckBox deleteAllCheck;

	protected Upload upload;

	protected Panel previewPanel;
	protected Panel statsPanel;
	protected Panel uploadPanel;

	protected GridLayout importControlsLayout;

	/**
	 * Holds the latest parse or import result; it is null after a failed or missing parse, which
	 * uploadSucceeded checks.
	 */
	protected ImportStats<T> previewStats;

	/**
	 * File of the latest upload; receiveUpload replaces it and updatePreviewStats reads it back.
	 */
	private File tempFile;

	public CrudImportLayout() {

		super();

		setMargin(true);
		setSpacing(true);
		setSizeFull();
	}

	/**
	 * Resets the panels on every attach, so coming back to the screen shows the intro text and
	 * empty grids again.
	 */
	@Override
	public void attach() {

		super.attach();

		this.clearPanels();
	}

	/**
	 * Each part is null-checked because attach can run before initialize has built the components.
	 */
	private void clearPanels() {

		Optional.ofNullable(this.previewPanel).ifPresent(panel -> {
			final Label previewIntroLabel = this.componentBuilderFactory.createLabelBuilder().setCaption("import.preview.intro").build();
			panel.setContent(new VerticalLayout(previewIntroLabel));
		});

		Optional.ofNullable(this.previewGrid).ifPresent(grid -> {
			grid.setItems(Collections.emptyList());
		});

		Optional.ofNullable(this.statsGrid).ifPresent(grid -> {
			grid.setItems(Collections.emptyList());
		});

		Optional.ofNullable(this.deleteAllCheck).ifPresent(check -> {
			check.setValue(false);
		});
	}

	public void addImportListener(CrudImportListener listener) {

		if (this.listeners == null) {
			this.listeners = new LinkedHashSet<>();
		}

		this.listeners.add(listener);
	}

	/**
	 * Unchecked cast: nothing checks that the class matches T.
	 */
	public void setEntityClass(Class<?> clazz) {
		this.clazz = (Class<T>) clazz;
	}

	public void setSearchSpecification(SearchSpecification<T, ?> searchSpecification) {
		this.searchSpecification = searchSpecification;
	}

	public abstract Importer<T> getImporter();

	/**
	 * Throws when getImporter returns null, because the panel builders below read the importer's
	 * file type and sample. Removing all components first lets a second call rebuild the screen
	 * instead of adding duplicates.
	 */
	public void initialize(Class<T> clazz) {

		if (this.getImporter() == null) {
			throw new RuntimeException("Must call setEntityClass() method first.");
		}

		this.clazz = clazz;

		this.removeAllComponents();

		this.createPreviewPanel();
		this.createStatsPanel();
		this.createUploadPanel();
		this.createImportControlsLayout();

		this.setSizeFull();
		this.setSpacing(true);

		this.addComponents(this.previewPanel, this.statsPanel, this.uploadPanel, this.importControlsLayout);

		// Ratio 1 makes the preview panel take all height left over by the other three parts.
		this.setExpandRatio(this.previewPanel, 1);
	}

	/**
	 * 2x2 grid: the checkbox sits top left and cell (1,0) stays empty; the sample button is
	 * aligned right and the import button left, so the two meet at the centre.
	 */
	private void createImportControlsLayout() {

		this.createImportButton();
		this.createSampleButton();

		this.importControlsLayout = new GridLayout(2, 2);
		this.importControlsLayout.setWidth(100, Unit.PERCENTAGE);
		this.importControlsLayout.setSpacing(true);
		this.importControlsLayout.addComponent(this.deleteAllCheck, 0, 0);
		this.importControlsLayout.setComponentAlignment(this.deleteAllCheck, Alignment.MIDDLE_LEFT);
		this.importControlsLayout.addComponent(this.generateSampleButton, 0, 1);
		this.importControlsLayout.addComponent(this.importButton, 1, 1);
		this.importControlsLayout.setComponentAlignment(this.generateSampleButton, Alignment.MIDDLE_RIGHT);
		this.importControlsLayout.setComponentAlignment(this.importButton, Alignment.MIDDLE_LEFT);
	}

	private void createPreviewPanel() {

		this.previewPanel = new Panel(this.messageSource.getMessage("import.preview.insert"));
		this.previewPanel.setSizeFull();

		this.createImportButton();
		this.createDeleteAllCheck();
	}

	/**
	 * Stays disabled until an upload parses; disable-on-click blocks a second click during an
	 * import, and executeImport re-enables it only on failure.
	 */
	private void createImportButton() {

		this.importButton = new Button(this.messageSource.getMessage("import.button.execute"), this::executeImport);
		this.importButton.setEnabled(false);
		this.importButton.setDisableOnClick(true);
	}

	protected void createSampleButton() {

		this.generateSampleButton = this.componentBuilderFactory.createButtonBuilder().setCaption("import.button.sample").build();

		// The downloader asks for the stream only when the button is clicked, so the sample is
		// generated fresh for each download, always named sample.xls.
		final FileDownloader fd = new OnDemandFileDownloader(new OnDemandFileDownloader.OnDemandStreamResource() {

			private static final long serialVersionUID = 1L;

			@Override
			public InputStream getStream() {
				return CrudImportLayout.this.generateSample();
			}

			@Override
			public String getFilename() {
				return "sample.xls";
			}
		});
		fd.extend(this.generateSampleButton);
	}

	protected InputStream generateSample() {
		return this.getImporter().generateSample();
	}

	private void createStatsPanel() {

		this.statsPanel = new Panel(this.messageSource.getMessage("import.stats.title"));
		this.createPreviewStatsGrid();
		this.statsPanel.setContent(this.statsGrid);
	}

	/**
	 * Trace: ticking opens the confirm dialog; confirming recounts with true, while cancelling
	 * sets the value back to false, which fires this listener again and takes the else branch to
	 * recount with false.
	 */
	private void deleteAllCheckValueChange() {

		if (this.deleteAllCheck.getValue()) {

			ConfirmDialog.show(this.getUI(), this.messageSource.getMessage("confirm.deleteAllBeforeImport"),
					new ConfirmDialog.Listener() {
						private static final long serialVersionUID = 1L;

						@Override
						public void onClose(final ConfirmDialog dialog) {

							if (dialog.isConfirmed()) {
								CrudImportLayout.this.updateStats();
							} else {
								CrudImportLayout.this.deleteAllCheck.setValue(false);
							}
						}
					});

		} else {
			CrudImportLayout.this.updateStats();
		}
	}

	/**
	 * The flag must reach the importer before updateImportCounts, so the delete count reflects the
	 * checkbox.
	 */
	private void updateStats() {

		this.getImporter().setDeleteAllBeforeImport(this.deleteAllCheck.getValue());

		final ImportStats<T> refreshImportStats = this.getImporter().updateImportCounts();
		this.statsGrid.setItems(refreshImportStats);
	}

	/**
	 * The Grid(Class) constructor makes a column for every bean property. Importer column names
	 * must each match a property, and headers pair with names by position, so getColumnHeaders
	 * needs at least as many entries as getColumnNames.
	 */
	protected void createPreviewGrid(List<T> data) {

		this.previewGrid = new Grid<T>(this.clazz);
		this.previewGrid.setSizeFull();
		this.previewGrid.setHeightByRows(15);
		this.previewGrid.setItems(data);

		/*
		 * With reflection will create all the columns of the entity. The ones that are not imported are removed below.
		 */
		final List<String> deleteColumns = new ArrayList<>();

		/*
		 * Se recorren las columnas con el nombre en csv complementando con el nombre que vamos a pillar de nuestro messageSource.
		 */
		int colPosition = 0;
		// E.g. names [code, name] with headers [h.code, h.name] give column code the localized
		// text of h.code.
		for (final String columnName : this.getImporter().getColumnNames()) {
			this.previewGrid.getColumn(columnName).setCaption(this.messageSource.getMessage(this.getImporter().getColumnHeaders()[colPosition++]));
		}

		// Ids are collected and removed after the loop, so the column list is not changed while
		// being iterated; the date renderer is applied to every column first.
		for (final Grid.Column<T, ?> column : this.previewGrid.getColumns()) {

			if (!Stream.of(this.getImporter().getColumnNames()).anyMatch(x -> x.equals(column.getId()))) {
				deleteColumns.add(column.getId());
			}

			column.setRenderer(new JmgDateTextRenderer());
		}

		deleteColumns.forEach(c -> this.previewGrid.removeColumn(c));

		// Final order follows the importer's column names, not the entity's property order.
		this.previewGrid.setColumnOrder(this.getImporter().getColumnNames());
	}

	/**
	 * One row shows the four counts; the String constructor argument is the grid's caption.
	 */
	protected void createPreviewStatsGrid() {

		this.statsGrid = new Grid<ImportStats<T>>(this.messageSource.getMessage("import.stats.title"));
		this.statsGrid.setSizeFull();
		this.statsGrid.setHeightByRows(1);

		this.statsGrid.addColumn(stats -> stats.getNumberOfInserts()).setId("numberOfInserts")
				.setCaption(this.messageSource.getMessage("import.preview.insert"));
		this.statsGrid.addColumn(stats -> stats.getNumberOfUpdates()).setId("numberOfUpdates")
				.setCaption(this.messageSource.getMessage("import.preview.update"));
		this.statsGrid.addColumn(stats -> stats.getNumberOfDeletes()).setId("numberOfDeletes")
				.setCaption(this.messageSource.getMessage("import.preview.delete"));
		this.statsGrid.addColumn(stats -> stats.getNumberOfErrors()).setId("numberOfErrors")
				.setCaption(this.messageSource.getMessage("import.preview.error"));
	}

	/**
	 * previewStats is cleared first, so an exception or a missing tempFile leaves it null. Data
	 * errors still return stats: three errors show as "3 " plus the localized error text.
	 */
	private void updatePreviewStats() {

		InputStream input = null;

		this.previewStats = null;
		try {

			if (this.tempFile != null) {
				input = new FileInputStream(this.tempFile);
				this.previewStats = this.getImporter().extractData(input);

				if (!this.previewStats.getErrors().isEmpty()) {
					JmgNotification.show(this.previewStats.getErrors().size() + " " + this.messageSource.getMessage("import.preview.error"),
							Notification.Type.ERROR_MESSAGE);
				}
			}

		} catch (final Exception e) {
			logger.error(e.getMessage(), e);
			Notification.show(this.messageSource.getMessage("import.stats.error"), Notification.Type.ERROR_MESSAGE);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (final IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Requires previewStats to be non-null; the new grid replaces the panel's intro label.
	 */
	private void updatePreviewGrid() {

		this.createPreviewGrid(this.previewStats.getData());
		this.previewPanel.setContent(this.previewGrid);
	}

	/**
	 * Order matters: the grid and counts need previewStats, and the import button and checkbox are
	 * enabled only after both succeed.
	 */
	public void uploadSucceeded(Upload.SucceededEvent event) {

		this.updatePreviewStats();
		// No stats: the error is shown already, and there is nothing to preview or import.
		if (this.previewStats == null) {
			return;
		}
		this.updatePreviewGrid();
		this.updateStats();
		this.importButton.setEnabled(true);
		this.deleteAllCheck.setEnabled(true);
	}

	/**
	 * doImport receives no stream, so it works from the importer's state left by the preceding
	 * extractData. Listeners are told only when the import succeeds.
	 */
	public void executeImport(Button.ClickEvent event) {

		try {

			this.previewStats = this.getImporter().doImport();
			this.clearPanels();

			Notification.show(this.messageSource.getMessage("import.stats.success"), Notification.Type.WARNING_MESSAGE);

			this.importButton.setEnabled(false);
			this.notifyListeners();

		} catch (final Exception ex) {
			ex.printStackTrace();
			Notification.show(this.messageSource.getMessage("import.stats.error"), Notification.Type.ERROR_MESSAGE);
			// The click disabled the button; it comes back so the import can be tried again.
			this.importButton.setEnabled(true);
		}
	}

	private void notifyListeners() {

		if (this.listeners != null) {
			for (final CrudImportListener listener : this.listeners) {
				listener.importSucceeded();
			}
		}
	}

	public void closeWindow(Window window) {
		window.close();
	}

	private void createUploadPanel() {

		final AbstractImporter.FileType fileType = this.getImporter().getFileType();
		// The caption gets the file type name in lower case, or an empty string when the importer
		// gives no type.
		this.uploadPanel = new Panel(this.messageSource.getMessage("import.upload.title", (fileType != null) ? fileType.name().toLowerCase() : ""));

		this.createUploadButton();

		this.uploadPanel.setContent(this.upload);
	}

	/**
	 * Disabled until an upload is parsed, since its value only changes counts for previewed data.
	 */
	private void createDeleteAllCheck() {

		this.deleteAllCheck = new CheckBox(this.messageSource.getMessage("import.button.deleteAll"));
		this.deleteAllCheck.setEnabled(false);
		this.deleteAllCheck.addValueChangeListener(e -> this.deleteAllCheckValueChange());
	}

	private void createUploadButton() {

		this.upload = new Upload(null, new Upload.Receiver() {

			private static final long serialVersionUID = 1L;

			@Override
			public OutputStream receiveUpload(String filename, String mimeType) {

				try {
					// Each upload creates a new temp file and points tempFile at it, after deleting
					// the previous one. updatePreviewStats later reads the data back from that file.
					if (CrudImportLayout.this.tempFile != null) {
						CrudImportLayout.this.tempFile.delete();
					}
					CrudImportLayout.this.tempFile = File.createTempFile("import-temp", ".csv");
					return new FileOutputStream(CrudImportLayout.this.tempFile);
				} catch (final IOException e) {
					logger.error(e.getMessage(), e);
				}

				// Reached only after an IOException while creating or opening the temp file, which
				// is logged.
				return null;
			}
		});

		this.upload.setSizeFull();
		// Without immediate mode the user picks a file first and then starts the upload with the
		// button captioned below.
		this.upload.setImmediateMode(false);

		final AbstractImporter.FileType fileType = this.getImporter().getFileType();
		this.upload.setButtonCaption(this.messageSource.getMessage("import.upload.caption", (fileType != null) ? fileType.name().toLowerCase() : ""));
		// A completed upload starts the parse, preview and count flow in uploadSucceeded.
		this.upload.addSucceededListener(this::uploadSucceeded);
	}
}
