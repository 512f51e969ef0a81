/*
 * Hands out builders for UI components by fetching them from the Spring application context. Each
 * create method delegates to getBean, which looks the builder up by its simple class name with the
 * first letter lowercased, passing constructor arguments for builders that need a model class, an
 * enum class or a root file. Because the public overloads always pass ignoreSubclasses as true,
 * every create method uses the name lookup; the type lookup is reached only when a subclass calls
 * the three-argument getBean with false. The builders' own scope decides whether a call yields a
 * fresh builder and component.
 */
package org.seldania.ui.component.builders;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.seldania.model.BasicModel;
import org.seldania.model.entity.Model;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.vaadin.ui.builder.AnchorBuilder;
import org.seldania.vaadin.ui.builder.BigDecimalFieldBuilder;
import org.seldania.vaadin.ui.builder.ButtonBuilder;
import org.seldania.vaadin.ui.builder.CheckBoxBuilder;
import org.seldania.vaadin.ui.builder.CheckBoxGroupBuilder;
import org.seldania.vaadin.ui.builder.ComboBoxBuilder;
import org.seldania.vaadin.ui.builder.DateFieldBuilder;
import org.seldania.vaadin.ui.builder.DateTimeFieldBuilder;
import org.seldania.vaadin.ui.builder.DetailsBuilder;
import org.seldania.vaadin.ui.builder.EmailFieldBuilder;
import org.seldania.vaadin.ui.builder.EnumComboBoxBuilder;
import org.seldania.vaadin.ui.builder.GridBuilder;
import org.seldania.vaadin.ui.builder.H3Builder;
import org.seldania.vaadin.ui.builder.HorizontalLayoutBuilder;
import org.seldania.vaadin.ui.builder.ImageBuilder;
import org.seldania.vaadin.ui.builder.IntegerFieldBuilder;
import org.seldania.vaadin.ui.builder.LabelBuilder;
import org.seldania.vaadin.ui.builder.ListBoxBuilder;
import org.seldania.vaadin.ui.builder.MultiSelectListBoxBuilder;
import org.seldania.vaadin.ui.builder.NumberFieldBuilder;
import org.seldania.vaadin.ui.builder.ParagraphBuilder;
import org.seldania.vaadin.ui.builder.PasswordFieldBuilder;
import org.seldania.vaadin.ui.builder.RadioButtonGroupBuilder;
import org.seldania.vaadin.ui.builder.SpanBuilder;
import org.seldania.vaadin.ui.builder.TabSheetBuilder;
import org.seldania.vaadin.ui.builder.TextAreaBuilder;
import org.seldania.vaadin.ui.builder.TextEditorBuilder;
import org.seldania.vaadin.ui.builder.TextFieldBuilder;
import org.seldania.vaadin.ui.builder.TimeFieldBuilder;
import org.seldania.vaadin.ui.builder.UploadBuilder;
import org.seldania.vaadin.ui.builder.VerticalLayoutBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Without a Scope annotation this is a Spring singleton, so one factory serves all callers; it
 * keeps no per-call state, and it relies on the prototype scope of the builders for fresh
 * instances.
 */
@org.springframework.stereotype.Component
public class SeldaniaComponentBuilderFactory {

	/**
	 * Source of every builder. A builder that is not registered under the derived name makes the
	 * lookup throw NoSuchBeanDefinitionException rather than return null.
	 */
	@Autowired
	protected ApplicationContext applicationContext;

	@Autowired
	protected LocalizedMessageService messageService;

	/**
	 * Each builder holds one component instance, so a builder is fetched per component. With a
	 * prototype-scoped builder, every call yields a new builder and component.
	 */
	public TextFieldBuilder createTextFieldBuilder() {
		return this.getBean(TextFieldBuilder.class);
	}

	public PasswordFieldBuilder createPasswordFieldBuilder() {
		return this.getBean(PasswordFieldBuilder.class);
	}

	public TextAreaBuilder createTextAreaBuilder() {
		return this.getBean(TextAreaBuilder.class);
	}

	public TextEditorBuilder createTextEditorBuilder() {
		return this.getBean(TextEditorBuilder.class);
	}

	public NumberFieldBuilder createNumberFieldBuilder() {
		return this.getBean(NumberFieldBuilder.class);
	}

	public IntegerFieldBuilder createIntegerFieldBuilder() {
		return this.getBean(IntegerFieldBuilder.class);
	}

	public BigDecimalFieldBuilder createBigDecimalFieldBuilder() {
		return this.getBean(BigDecimalFieldBuilder.class);
	}

	public EmailFieldBuilder createEmailFieldBuilder() {
		return this.getBean(EmailFieldBuilder.class);
	}

	/**
	 * The raw builder class is returned as the generic type. T is fixed only by the caller's
	 * assignment.
	 */
	public <T> CheckBoxGroupBuilder<T> createCheckBoxGroupBuilder() {
		return this.getBean(CheckBoxGroupBuilder.class);
	}

	public CheckBoxBuilder createCheckBoxBuilder() {
		return this.getBean(CheckBoxBuilder.class);
	}

	public <T> ComboBoxBuilder<T> createComboBoxBuilder() {
		return this.getBean(ComboBoxBuilder.class);
	}

	public <T extends Enum<?>> EnumComboBoxBuilder<T> createEnumComboBoxBuilder(final Class<T> enumClass) {
		// The enum class is passed to Spring as a constructor argument for the new builder.
		return this.getBean(EnumComboBoxBuilder.class, enumClass);
	}

	/**
	 * The model class is sent as a constructor argument, so the lookup takes the args branch,
	 * which does no type check. Example: createModelComboBoxBuilder(X.class) asks for the bean
	 * "modelComboBoxBuilder" with the arguments [X.class].
	 */
	public <MODEL extends Model> ModelComboBoxBuilder<MODEL> createModelComboBoxBuilder(final Class<MODEL> modelClass) {
		return this.getBean(ModelComboBoxBuilder.class, modelClass);
	}

	public <MODEL extends Model> ModelMultiComboBoxBuilder<MODEL> createModelMultiComboBoxBuilder(final Class<MODEL> modelClass) {
		return this.getBean(ModelMultiComboBoxBuilder.class, modelClass);
	}

	/**
	 * Only MODEL reaches Spring through modelClass; PARENT_MODEL is fixed only by the caller's
	 * assignment, like T in the generic builders.
	 */
	public <MODEL extends Model, PARENT_MODEL extends Model> ModelOneToManyBuilder<MODEL, PARENT_MODEL> createModelOneToManyBuilder(
			final Class<MODEL> modelClass) {
		return this.getBean(ModelOneToManyBuilder.class, modelClass);
	}

	public <MODEL extends Model, PARENT_MODEL extends Model> ModelManyToManyBuilder<MODEL, PARENT_MODEL> createModelManyToManyBuilder(
			final Class<MODEL> modelClass) {
		return this.getBean(ModelManyToManyBuilder.class, modelClass);
	}

	public <BASIC_MODEL extends BasicModel<?>> ModelGridBuilder<BASIC_MODEL> createModelGridBuilder(final Class<BASIC_MODEL> modelClass) {
		return this.getBean(ModelGridBuilder.class);
	}

	public <MODEL extends Model> ModelListBoxBuilder<MODEL> createModelListBoxBuilder(final Class<MODEL> modelClass) {
		return this.getBean(ModelListBoxBuilder.class, modelClass);
	}

	public LabelBuilder createLabelBuilder() {
		return this.getBean(LabelBuilder.class);
	}

	public H3Builder createH3Builder() {
		return this.getBean(H3Builder.class);
	}

	public ParagraphBuilder createParagraphBuilder() {
		return this.getBean(ParagraphBuilder.class);
	}

	public ButtonBuilder createButtonBuilder() {
		return this.getBean(ButtonBuilder.class);
	}

	public DateTimeFieldBuilder createDateTimeFieldBuilder() {
		return this.getBean(DateTimeFieldBuilder.class);
	}

	public DateFieldBuilder createDateFieldBuilder() {
		return this.getBean(DateFieldBuilder.class);
	}

	public TimeFieldBuilder createTimeFieldBuilder() {
		return this.getBean(TimeFieldBuilder.class);
	}

	/**
	 * As with the other generic builders, the raw class is returned and T is fixed only where the
	 * result is assigned.
	 */
	public <T> RadioButtonGroupBuilder<T> createRadioButtonGroupBuilder() {
		return this.getBean(RadioButtonGroupBuilder.class);
	}

	public TriStateRadioButtonGroupBuilder createTriStateRadioButtonGroupBuilder() {
		return this.getBean(TriStateRadioButtonGroupBuilder.class);
	}

	public <T> GridBuilder<T> createGridBuilder() {
		return this.getBean(GridBuilder.class);
	}

	public <T> ListBoxBuilder<T> createListBoxBuilder() {
		return this.getBean(ListBoxBuilder.class);
	}

	public <T> MultiSelectListBoxBuilder<T> createMultiSelectListBoxBuilder() {
		return this.getBean(MultiSelectListBoxBuilder.class);
	}

	public <T> MultiselectComboBoxBuilder<T> createMultiselectComboBoxBuilder() {
		return this.getBean(MultiselectComboBoxBuilder.class);
	}

	public UploadBuilder createUploadBuilder() {
		return this.getBean(UploadBuilder.class);
	}

	public SeldaniaFormLayoutBuilder createSeldaniaFormLayoutBuilder() {
		return this.getBean(SeldaniaFormLayoutBuilder.class);
	}

	/**
	 * CrudDetailsPanelBuilder is prototype-scoped, so each call returns a new builder whose panel
	 * is already initialized in one-column format.
	 */
	public CrudDetailsPanelBuilder createCrudDetailsPanelBuilder() {
		return this.getBean(CrudDetailsPanelBuilder.class);
	}

	public HorizontalLayoutBuilder createHorizontalLayoutBuilder() {
		return this.getBean(HorizontalLayoutBuilder.class);
	}

	public VerticalLayoutBuilder createVerticalLayoutBuilder() {
		return this.getBean(VerticalLayoutBuilder.class);
	}

	/**
	 * EnhancedDialogBuilder is prototype-scoped and creates its dialog with new, so each call
	 * gives a separate dialog.
	 */
	public EnhancedDialogBuilder createEnhancedDialogBuilder() {
		return this.getBean(EnhancedDialogBuilder.class);
	}

	public AnchorBuilder createAnchorBuilder() {
		return this.getBean(AnchorBuilder.class);
	}

	public ImageBuilder createImageBuilder() {
		return this.getBean(ImageBuilder.class);
	}

	public SpanBuilder createSpanBuilder() {
		return this.getBean(SpanBuilder.class);
	}

	public DetailsBuilder createDetailsBuilder() {
		return this.getBean(DetailsBuilder.class);
	}

	public FileSelectBuilder createFileSelectBuilder(final File rootFile) {
		// The root directory is passed as a constructor argument for the new builder.
		return this.getBean(FileSelectBuilder.class, rootFile);
	}

	/**
	 * The builder fetches its field from the context in afterPropertiesSet, so the returned
	 * builder already holds an injected field.
	 */
	public BinaryResourceFieldBuilder createBinaryResourceFieldBuilder() {
		return this.getBean(BinaryResourceFieldBuilder.class);
	}

	public LocalizedTextFieldBuilder createLocalizedTextFieldBuilder() {
		return this.getBean(LocalizedTextFieldBuilder.class);
	}

	public LocalizedTextEditorBuilder createLocalizedTextEditorBuilder() {
		return this.getBean(LocalizedTextEditorBuilder.class);
	}

	public LocalizedTextAreaBuilder createLocalizedTextAreaBuilder() {
		return this.getBean(LocalizedTextAreaBuilder.class);
	}

	public LocalizedBinaryResourceFieldBuilder createLocalizedBinaryResourceFieldBuilder() {
		return this.getBean(LocalizedBinaryResourceFieldBuilder.class);
	}

	public ServerFileNameFieldBuilder createServerFileNameFieldBuilder() {
		return this.getBean(ServerFileNameFieldBuilder.class);
	}

	public ToggleButtonBuilder createToggleButtonBuilder() {
		return this.getBean(ToggleButtonBuilder.class);
	}

	public TabSheetBuilder createTabSheetBuilder() {
		return this.getBean(TabSheetBuilder.class);
	}

	protected <T> T getBean(final Class<T> beanClass) {
		// The explicit (Object[]) null selects the varargs overload with a null array rather than
		// an array holding one null. That null sends the lookup down the no-argument path.
		return this.getBean(beanClass, true, (Object[]) null);
	}

	/**
	 * Any call that reaches this overload passes a non-null array, even when it is empty or holds
	 * a single null (for example, createEnumComboBoxBuilder(null) sends [null]), so it always
	 * takes the args branch of the lookup.
	 */
	protected <T> T getBean(final Class<T> beanClass, final Object... args) {
		return this.getBean(beanClass, true, args);
	}

	/**
	 * Picks one of four lookups. With ignoreSubclasses true the bean name is derived from the
	 * class, for example CrudDetailsPanelBuilder becomes "crudDetailsPanelBuilder", so only the
	 * bean under that exact name is used. With false, Spring matches by type, which also finds
	 * subclasses. A null args array chooses the lookup without constructor arguments.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getBean(final Class<T> beanClass, final boolean ignoreSubclasses, final Object... args) {
		T bean = null;
		if (ignoreSubclasses) {
			// Only the one-argument overload, or a caller passing a null array explicitly, gets
			// here with null; an empty array goes to the args path.
			if (args == null) {
				// The name lookup with a required type checks the type and throws
				// BeanNotOfRequiredTypeException on a mismatch.
				bean = this.applicationContext.getBean(StringUtils.uncapitalize(beanClass.getSimpleName()), beanClass);
			} else {
				// The name lookup with args does no type check. The cast is unchecked, so a bean
				// of another type under that name only fails with ClassCastException where the
				// caller uses the result.
				bean = (T) this.applicationContext.getBean(StringUtils.uncapitalize(beanClass.getSimpleName()), args);
			}
		} else {
			if (args == null) {
				// The type lookup matches subclasses too, and fails if more than one bean matches.
				bean = this.applicationContext.getBean(beanClass);
			} else {
				// Lookup by type with constructor arguments: the args are used to create the
				// matching bean, so it is useful for prototype-scoped builders such as those
				// taking a model class. As with the type lookup above, it fails if more than one
				// bean matches.
				bean = this.applicationContext.getBean(beanClass, args);
			}
		}
		return bean;
	}
}
