/*
 * Reads entities from one sheet of a spreadsheet stream. doExtraction opens the workbook, picks
 * the sheet from getInitSheet, skips getInitRow leading rows, and passes each remaining row to the
 * subclass's processExtractedRow together with the entity returned for the previous row. A
 * non-null result is added to the inherited list unless its getObjectFileId id was already added,
 * so the same entity can span several rows and still be stored once. The protected cell readers
 * map merged cells to their top-left cell and return null when a cell is absent.
 */
package org.seldania.ui.layout.utils.ie;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.seldania.model.entity.Model;
import org.seldania.model.exception.JmgImportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public abstract class ExcelImporter<T extends Model> extends AbstractImporter<T> {

	private static final Logger logger = LoggerFactory.getLogger(ExcelImporter.class);

	// A pattern, not a shared formatter: SimpleDateFormat is not safe across threads.
	private static final String DATE_PATTERN = "dd/MM/yyyy";

	@Override
	protected void doExtraction(final InputStream inputStream) throws IOException {
		// Try-with-resources closes the workbook even when rows fail or the format is rejected.
		try (final Workbook workbook = WorkbookFactory.create(inputStream)) {

			final Sheet firstSheet = workbook.getSheetAt(this.getInitSheet());

			final Iterator<Row> iterator = firstSheet.iterator();

			// With the default of 1, only a single leading row, such as a header, is consumed
			// before processing starts.
			for (int rowCnt = 0; rowCnt < this.getInitRow(); rowCnt++) {
				iterator.next();
			}

			// Carried across iterations so each call sees the previous row's result; if a row
			// throws, this keeps the last successful value.
			T entity = null;

			// Ids already added, compared by equals through a linear contains.
			List<Object> previousEntitiesIds = new ArrayList<>();
			Object entityId = null;

			while (iterator.hasNext()) {

				try {
					final Row nextRow = iterator.next();

					entity = this.processExtractedRow(firstSheet, nextRow, entity);

					if (entity != null) {
						entityId = this.getObjectFileId(entity);

						// A null id never counts as repeated, so every entity with a null id is
						// added.
						if (!this.isRepeatedId(previousEntitiesIds, entityId)) {
							this.getList().add(entity);
							previousEntitiesIds.add(entityId);

						}
					}
				} catch (JmgImportException e) {
					// Failures are recorded per row and the loop continues. Import exceptions are
					// stored without logging, while any other exception is also logged with its
					// stack trace, for example a NumberFormatException from
					// getCellStringNumericValue.
					this.getErrors().add(e.getMessage());
				} catch (Exception e) {
					ExcelImporter.logger.error(e.getMessage(), e);
					this.getErrors().add(e.getMessage());
				}
			}
		} catch (EncryptedDocumentException | InvalidFormatException e) {
			ExcelImporter.logger.error(e.getMessage(), e);
			// An unreadable file is a failed extraction, not an empty one.
			throw new IOException(e);
		}
	}


	/**
	 * Inside a merged region the value lives in the region's top-left cell, so that cell is
	 * returned. For example, row 5, column 2 in a region spanning rows 4–6 and columns 1–3 yields
	 * row 4, column 1.
	 */
	protected Cell getCell(final Sheet sheet, final Row row, final int numCell) {
		Cell cell = row.getCell(numCell);

		if (cell != null) {
			for (final CellRangeAddress region : sheet.getMergedRegions()) {
				if (region.isInRange(cell.getRowIndex(), cell.getColumnIndex())) {

					final int rowNum = region.getFirstRow();
					final int colIndex = region.getFirstColumn();

					cell = sheet.getRow(rowNum).getCell(colIndex);
					break;
				}
			}
		}

		return cell;
	}

	protected String getCellStringValue(final Sheet sheet, final Row row, final int numCell) {
		String stringValue = null;
		final Cell cell = this.getCell(sheet, row, numCell);

		if (cell != null) {
			stringValue = cell.getStringCellValue();
		}

		return stringValue;
	}

	/**
	 * The int cast truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
	 */
	protected Integer getCellNumericIntValue(final Sheet sheet, final Row row, final int numCell) {
		Integer valueInt = null;
		final Cell cell = this.getCell(sheet, row, numCell);

		if (cell != null) {
			valueInt = (int) cell.getNumericCellValue();
		}

		return valueInt;
	}

	/**
	 * Blank text gives null. The trim is used only for that check, so "42" gives 42 but " 42"
	 * throws.
	 */
	protected Integer getCellStringNumericValue(final Sheet sheet, final Row row, final int numCell) {
		final Cell cell = this.getCell(sheet, row, numCell);

		String value = null;

		Integer valueInt = null;

		if (cell != null) {
			value = cell.getStringCellValue();

			if (value != null && !value.trim().isEmpty()) {
				valueInt = Integer.valueOf(value);
			}
		}

		return valueInt;
	}


	/**
	 * NumberToTextConverter renders the double as Excel displays it, so 5.0 becomes "5".
	 */
	protected String getCellNumericStringValue(final Sheet sheet, final Row row, final int numCell) {
		String numericStringValue = null;
		final Cell cell = this.getCell(sheet, row, numCell);

		if (cell != null) {
			numericStringValue = NumberToTextConverter.toText(cell.getNumericCellValue());
		}

		return numericStringValue;
	}

	/**
	 * A new formatter is made per call. Unparseable text is logged and yields null, so the row
	 * does not fail.
	 */
	protected Date getCellStringDateValue(final Sheet sheet, final Row row, final int numCell) {
		Date dateValue = null;
		final Cell cell = this.getCell(sheet, row, numCell);

		if (cell != null) {
			try {
				dateValue = new SimpleDateFormat(ExcelImporter.DATE_PATTERN).parse(cell.getStringCellValue());
			} catch (ParseException e) {
				ExcelImporter.logger.error(e.getMessage(), e);
			}
		}

		return dateValue;
	}

	protected Date getCellDateValue(final Sheet sheet, final Row row, final int numCell) {
		Date dateValue = null;
		final Cell cell = this.getCell(sheet, row, numCell);

		if (cell != null) {
			dateValue = cell.getDateCellValue();
		}

		return dateValue;
	}

	/**
	 * The emptiness check only short-circuits; for a non-null id the result equals contains.
	 */
	private boolean isRepeatedId(final List<Object> previousEntitiesIds, final Object entityId) {
		if (!previousEntitiesIds.isEmpty() && entityId != null) {
			return previousEntitiesIds.contains(entityId);
		} else {
			return false;
		}
	}

	protected int getInitSheet() {
		return 0;
	}

	protected int getInitRow() {
		return 1;
	}

	/**
	 * Receives the previous row's entity, or null on the first row; returning null adds nothing.
	 */
	protected abstract T processExtractedRow(Sheet sheet, Row row, T entity) throws JmgImportException;
}
