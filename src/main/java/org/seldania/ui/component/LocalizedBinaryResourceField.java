package org.seldania.ui.component;

import com.vaadin.flow.component.customfield.CustomField;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.util.Optional;

import org.seldania.model.entity.BinaryResource;
import org.seldania.services.impl.CrudServices;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * One image per language. The LocalizedString keeps, under each locale code, the id of that
 * language's BinaryResource.
 */
@Component
@Scope("prototype")
public class LocalizedBinaryResourceField extends LocalizedField<LocalizedBinaryResourceField.ResourceIdField> {
	private static final long serialVersionUID = 1L;

	@Autowired
	protected CrudServices crudServices;

	@PersistenceContext
	private EntityManager entityManager;

	@Override
	protected ResourceIdField createBasicField() {
		return new ResourceIdField(this.componentBuilderFactory.createBinaryResourceFieldBuilder().build());
	}

	/**
	 * A language's BinaryResourceField seen as a String field that holds the resource id.
	 */
	public class ResourceIdField extends CustomField<String> {
		private static final long serialVersionUID = 1L;

		private final BinaryResourceField field;

		ResourceIdField(final BinaryResourceField field) {
			this.field = field;
			this.add(field);
			// An upload sets the inner value, which becomes this field's value and, as an upload
			// fires no "change" in the browser, the whole field's value too.
			field.addValueChangeListener(event -> {
				this.updateValue();
				LocalizedBinaryResourceField.this.updateValue();
			});
		}

		@Override
		protected String generateModelValue() {
			// A new upload is saved here, because only a saved resource has an id to keep.
			return Optional.ofNullable(this.field.getValue())
					.map(o -> o.getId() == null ? LocalizedBinaryResourceField.this.crudServices.save(o) : o)
					.map(o -> String.valueOf(o.getId()))
					.orElse(null);
		}

		@Override
		protected void setPresentationValue(final String id) {
			// LocalizedField passes "" for a language without a resource.
			this.field.setValue(id == null || id.isEmpty() ? null
					: LocalizedBinaryResourceField.this.entityManager.find(BinaryResource.class, Long.valueOf(id)));
		}
	}
}
