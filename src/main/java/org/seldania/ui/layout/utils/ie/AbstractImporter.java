/*
 * Base for importers that read an input stream into a list of Model entities and report counts.
 * extractData resets the counters, list and errors, then hands the stream to the subclass's
 * doExtraction. That method is expected to call getInstance per record, which either creates a new
 * entity or looks up an existing one and counts an insert or an update. The results are gathered
 * into ImportStats; a failing extraction records its message and rethrows instead.
 */
package org.seldania.ui.layout.utils.ie;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.seldania.model.entity.Model;
import org.seldania.model.portable.ImportStats;

@Deprecated
public abstract class AbstractImporter<T extends Model> implements Importer<T> {
	protected boolean deleteAllBeforeImport;
	private List<T> list = new ArrayList<>();
	private List<String> errors = new ArrayList<>();

	// Statistics
	protected int numberOfInserts;
	protected int numberOfUpdates;
	protected int numberOfDeletes;
		
	protected String fileErrorMessage = "S'ha produït un error en realitzar la importació";
	
	@Override
	public List<String> getErrors() {
		return errors;
	}

	protected List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
	
	protected void clearImportCounts() {
		this.numberOfInserts = 0;
		this.numberOfUpdates = 0;
		this.numberOfDeletes = 0;
	}

	@Override
	public ImportStats<T> extractData(InputStream inputStream) throws Exception {
		this.clearImportCounts();
		this.getList().clear();
		// Clearing first keeps repeated imports on one instance from adding to earlier results.
		this.getErrors().clear();
		
		try {
			this.doExtraction(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			// The message is kept in errors, where getErrors still exposes it; it can be null when
			// the exception carries no message.
			this.getErrors().add(e.getMessage());
			// Rethrown, so no stats are returned for a failed extraction.
			throw e;
		}
		return this.getExtractedStats();
	}

	protected abstract void doExtraction(InputStream inputStream) throws Exception;

	protected ImportStats<T> getExtractedStats() {
		ImportStats<T> stats = new ImportStats<T>();
		stats.setData(this.getList());
		stats.setNumberOfInserts(this.numberOfInserts);
		stats.setNumberOfUpdates(this.numberOfUpdates);
		stats.setNumberOfDeletes(this.numberOfDeletes);
		stats.setErrors(this.getErrors());
		return stats;
	}
	
	protected T getInstance(Object... value) {
		T entity = null;
		// In delete-all mode there is no lookup: every record becomes a new entity and counts as
		// an insert.
		if (this.deleteAllBeforeImport) {
			entity = this.getNewInstance();
			this.numberOfInserts++;
			// Assigned, not added, so it ends as the entity count at the last call; for example,
			// with 5 stored entities it is 5 however many records are read.
			this.numberOfDeletes = this.getEntitiesCount();
		} else {
			// Otherwise the subclass looks the entity up by the given values; a hit counts as an
			// update, and a miss creates one and counts as an insert.
			entity = this.findInstance(value);
			if (entity == null) {
				entity = this.getNewInstance();
				this.numberOfInserts++;
			} else {
				this.numberOfUpdates++;
			}
		}
		return entity;
	}

	@Override
	public void setDeleteAllBeforeImport(Boolean deleteAllBeforeImport) {
		// A null argument throws NullPointerException when unboxed into the boolean field.
		this.deleteAllBeforeImport = deleteAllBeforeImport;
	}

	@Override
	public boolean deleteAllBeforeImport() {
		return this.deleteAllBeforeImport;
	}

	public abstract T getNewInstance();

	public abstract T findInstance(Object... value);

	public abstract int getEntitiesCount();
	
	protected abstract Object getObjectFileId(T entity);
}
