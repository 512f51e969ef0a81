/*
 * Creates Vaadin layouts, containers, labels, fields and selects, and gives many of them a
 * localized caption, an optional description and an optional width through the private
 * initializeComponent helper. Most component kinds come as overload chains: the shorter forms pass
 * null captionId and null defaultCaption, and the longest form constructs the component and hands
 * it to the helper. A few component types and the three builders are fetched from the Spring
 * ApplicationContext instead of being constructed. The localized-field methods also attach the
 * active languages cached by init and select the one matching the message source locale, so they
 * depend on that cached list.
 */
package org.seldania.ui.layout.utils;

import com.vaadin.data.Binder;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.CheckBoxGroup;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.DateField;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Grid;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;
import com.vaadin.ui.ListSelect;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.RadioButtonGroup;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.TextField;
import com.vaadin.ui.TwinColSelect;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.List;
import java.util.Locale;

import javax.annotation.PostConstruct;

import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedMessage;
import org.seldania.model.filter.IgnoreDuringScan;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.services.message.LocalizedMessageService;
import org.seldania.ui.layout.crud.CrudDetailsPanel;
import org.seldania.vaadin.ui.JmgFormLayout;
import org.seldania.vaadin.ui.JmgLocalizedField;
import org.seldania.vaadin.ui.JmgLocalizedTextArea;
import org.seldania.vaadin.ui.JmgLocalizedTextField;
import org.seldania.vaadin.ui.JmgTwoColumnFormLayout;
import org.seldania.vaadin.ui.builder.HtmlLabelBuilder;
import org.seldania.vaadin.ui.builder.LabelBuilder;
import org.seldania.vaadin.ui.builder.TextFieldBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.vaadin.easyuploads.UploadField;
import org.vaadin.viritin.fields.EmailField;

/**
 * Spring component that builds Vaadin components and sets their captions from captionId through
 * messageSource. Some are fetched from applicationContext so their own injected dependencies are
 * filled.
 */
@Component
@Deprecated
@IgnoreDuringScan
public class SeldaniaComponentFactory {
    /**
     * Used only for getBean lookups: form layouts, details panels, localized text fields and
     * areas, and the three builders.
     */
    @Autowired
    protected ApplicationContext applicationContext;

    /**
     * Supplies both the message lookup by captionId and the locale whose language code picks the
     * caption, the description and a localized field's current language.
     */
    @Autowired
    protected LocalizedMessageService messageSource;

    /**
     * Read only once, in init. Every later use goes through the cached languages list instead.
     */
    @Autowired
    protected LanguageRepository languageRepository;

    /**
     * Null until init runs. initializeLocalizedField hands this same list to each localized field,
     * and getLanguage searches it, so both see the same snapshot.
     */
    protected List<Language> languages;

    /**
     * Read once after injection. A language activated later is not seen by localized fields or
     * getLanguage until this bean is rebuilt.
     */
    @PostConstruct
    private void init() {
        this.languages = this.languageRepository.findByActiveTrue();
    }

    //
    // Layouts
    //

    public GridLayout newGridLayout() {
        // Returned with no caption or width handling, like the other no-argument factories that
        // construct directly, such as the split panel, form, CSS and two-column layouts.
        return new GridLayout();
    }

    public VerticalLayout newVerticalLayout() {
        // The shorter overloads pass null captionId and null defaultCaption, which leaves caption
        // and description unset.
        return this.newVerticalLayout(null, null);
    }

    /**
     * A caption id with no fallback. If the message is missing, the test in initializeComponent is
     * false because defaultCaption is null, so the caption is still read from the message.
     */
    public VerticalLayout newVerticalLayout(final String captionId) {
        return this.newVerticalLayout(captionId, null);
    }

    public VerticalLayout newVerticalLayout(final String captionId, final String defaultCaption) {
        final VerticalLayout layout = new VerticalLayout();
        // Width and unit are null here, so the layout keeps its default width and only caption and
        // description can change.
        this.initializeComponent(layout, captionId, defaultCaption, null, null);
        return layout;
    }

    public HorizontalSplitPanel newHorizontalSplitPanel() {
        return new HorizontalSplitPanel();
    }

    public HorizontalLayout newHorizontalLayout() {
        return this.newHorizontalLayout(null, null);
    }

    public HorizontalLayout newHorizontalLayout(final String captionId) {
        return this.newHorizontalLayout(captionId, null);
    }

    /**
     * Same caption rules as the vertical layout, applied to a horizontal one.
     */
    public HorizontalLayout newHorizontalLayout(final String captionId, final String defaultCaption) {
        final HorizontalLayout layout = new HorizontalLayout();
        this.initializeComponent(layout, captionId, defaultCaption, null, null);
        return layout;
    }

    public FormLayout newFormLayout() {
        return new FormLayout();
    }

    public CssLayout newCssLayout() {
        return new CssLayout();
    }

    public JmgTwoColumnFormLayout newJmgTwoColumnFormLayout() {
        return new JmgTwoColumnFormLayout();
    }

    public JmgFormLayout newJmgFormLayout() {
        // Taken from the context rather than constructed, so its injected members are set.
        return this.applicationContext.getBean(JmgFormLayout.class);
    }

    //
    // Containers
    //

    public Panel newPanel() {
        return new Panel();
    }

    /**
     * The no-argument Grid has no bean type, so it configures no columns from properties and
     * callers add columns themselves.
     */
    public <T> Grid<T> newGrid() {
        return new Grid<T>();
    }

    /**
     * Returned with no caption, so the window title is left to the caller.
     */
    public Window newWindow() {
        return new Window();
    }

    public TabSheet newTabSheet() {
        return new TabSheet();
    }

    public CrudDetailsPanel newCrudDetailsPanel() {
        // With no format given, the single-column layout is used.
        return this.newCrudDetailsPanel(CrudDetailsPanel.Format.OneColumn);
    }

    public CrudDetailsPanel newCrudDetailsPanel(final CrudDetailsPanel.Format format) {
        // initialize must run after the bean is fetched and before the panel is returned, so
        // callers always get a configured panel.
        final CrudDetailsPanel crudDetailsPanel = this.applicationContext.getBean(CrudDetailsPanel.class);
        crudDetailsPanel.initialize(format);
        return crudDetailsPanel;
    }

    //
    // Labels
    //

    public Label newLabel() {
        return this.newLabel(null, null);
    }

    public Label newLabel(final String captionId) {
        return this.newLabel(captionId, null);
    }

    /**
     * Label caption and description come from the message for captionId, or the caption falls back
     * to defaultCaption when that message is missing.
     */
    public Label newLabel(final String captionId, final String defaultCaption) {
        final Label label = new Label();
        this.initializeComponent(label, captionId, defaultCaption, null, null);
        return label;
    }

    //
    // Fields
    //

    @Deprecated
    public TextField newTextField() {
        return this.newTextField(null, null);
    }

    @Deprecated
    public TextField newTextField(final String captionId) {
        return this.newTextField(captionId, null);
    }

    @Deprecated
    public TextField newTextField(final String captionId, final String defaultCaption) {
        // Built directly and then captioned, with no width set.
        final TextField textField = new TextField();
        this.initializeComponent(textField, captionId, defaultCaption, null, null);
        return textField;
    }

    @Deprecated
    public TextField newTextField(final String captionId, final String defaultCaption, final float width, final Sizeable.Unit widthUnit) {
        final TextField textField = new TextField();
        // The primitive width is boxed to a non-null Float, so whether it is applied depends only
        // on widthUnit. For example 50 with a null unit leaves the default width, and 50 with
        // Unit.PERCENTAGE gives half the container.
        this.initializeComponent(textField, captionId, defaultCaption, width, widthUnit);
        return textField;
    }

    public TextArea newTextArea() {
        return this.newTextArea(null, null);
    }

    public TextArea newTextArea(final String captionId) {
        return this.newTextArea(captionId, null);
    }

    public TextArea newTextArea(final String captionId, final String defaultCaption) {
        final TextArea textArea = new TextArea();
        this.initializeComponent(textArea, captionId, defaultCaption, null, null);
        return textArea;
    }

    /**
     * Same width rule as the text field: a non-null widthUnit is what makes the width apply.
     */
    public TextArea newTextArea(final String captionId, final String defaultCaption, final float width, final Sizeable.Unit widthUnit) {
        final TextArea textArea = new TextArea();
        this.initializeComponent(textArea, captionId, defaultCaption, width, widthUnit);
        return textArea;
    }

    public PasswordField newPasswordField() {
        return this.newPasswordField(null, null);
    }

    public PasswordField newPasswordField(final String captionId) {
        return this.newPasswordField(captionId, null);
    }

    /**
     * Caption handling only. The password field keeps its default width.
     */
    public PasswordField newPasswordField(final String captionId, final String defaultCaption) {
        final PasswordField passwordField = new PasswordField();
        this.initializeComponent(passwordField, captionId, defaultCaption, null, null);
        return passwordField;
    }

    /**
     * Only this four-argument form exists for email fields. A caller who wants no width passes a
     * null widthUnit, and the width value is then ignored.
     */
    public EmailField newEmailField(final String captionId, final String defaultCaption, final float width, final Sizeable.Unit widthUnit) {
        final EmailField emailField = new EmailField();
        this.initializeComponent(emailField, captionId, defaultCaption, width, widthUnit);
        return emailField;
    }

    public DateField newDateField() {
        return this.newDateField(null, null);
    }

    public DateField newDateField(final String captionId) {
        return this.newDateField(captionId, null);
    }

    /**
     * The date field gets caption and description only, with no width.
     */
    public DateField newDateField(final String captionId, final String defaultCaption) {
        final DateField dateField = new DateField();
        this.initializeComponent(dateField, captionId, defaultCaption, null, null);
        return dateField;
    }

    @Deprecated
    public JmgLocalizedTextField newJmgLocalizedTextField() {
        return this.newJmgLocalizedTextField(null, null);
    }

    @Deprecated
    public JmgLocalizedTextField newJmgLocalizedTextField(final String captionId) {
        // A null default means a missing message still sets the caption from the message lookup.
        return this.newJmgLocalizedTextField(captionId, null);
    }

    @Deprecated
    public JmgLocalizedTextField newJmgLocalizedTextField(final String captionId, final String defaultCaption) {
        // Fetched from the context so its injected members are set before caption handling.
        final JmgLocalizedTextField jmgLocalizedTextField = this.applicationContext.getBean(JmgLocalizedTextField.class);
        this.initializeComponent(jmgLocalizedTextField, captionId, defaultCaption, null, null);
        return jmgLocalizedTextField;
    }

    @Deprecated
    public JmgLocalizedTextArea newJmgLocalizedTextArea() {
        // Unlike the other no-argument overloads, this does not delegate with nulls. It returns
        // the context bean with no caption handling, and newCurrentLocalizedTextArea uses this
        // form and adds its caption afterward.
        return this.applicationContext.getBean(JmgLocalizedTextArea.class);
    }

    @Deprecated
    public JmgLocalizedTextArea newJmgLocalizedTextArea(final String captionId) {
        // Delegates to the two-argument form with no fallback caption.
        return this.newJmgLocalizedTextArea(captionId, null);
    }

    @Deprecated
    public JmgLocalizedTextArea newJmgLocalizedTextArea(final String captionId, final String defaultCaption) {
        final JmgLocalizedTextArea jmgLocalizedTextArea = new JmgLocalizedTextArea();
        this.initializeComponent(jmgLocalizedTextArea, captionId, defaultCaption, null, null);
        return jmgLocalizedTextArea;
    }

    //
    // Selects
    //

    public <T> ComboBox<T> newComboBox() {
        // The element type is inferred at the call site, for example by assigning the result to
        // ComboBox<String>.
        return this.newComboBox(null, null);
    }

    public <T> ComboBox<T> newComboBox(final String captionId) {
        return this.newComboBox(captionId, null);
    }

    /**
     * Width is applied only when widthUnit is non-null. For example 200 with Unit.PIXELS gives a
     * 200px box.
     */
    public <T> ComboBox<T> newComboBox(final String captionId, final String defaultCaption, final float width, final Sizeable.Unit widthUnit) {
        final ComboBox<T> comboBox = new ComboBox<T>();
        this.initializeComponent(comboBox, captionId, defaultCaption, width, widthUnit);
        return comboBox;
    }

    /**
     * Same as the four-argument form but with null width and unit, so the box keeps its default
     * width.
     */
    public <T> ComboBox<T> newComboBox(final String captionId, final String defaultCaption) {
        final ComboBox<T> comboBox = new ComboBox<T>();
        this.initializeComponent(comboBox, captionId, defaultCaption, null, null);
        return comboBox;
    }

    public <T> ListSelect<T> newListSelect() {
        return this.newListSelect(null, null);
    }

    public <T> ListSelect<T> newListSelect(final String captionId) {
        return this.newListSelect(captionId, null);
    }

    /**
     * The list select gets caption and description only.
     */
    public <T> ListSelect<T> newListSelect(final String captionId, final String defaultCaption) {
        final ListSelect<T> listSelect = new ListSelect<T>();
        this.initializeComponent(listSelect, captionId, defaultCaption, null, null);
        return listSelect;
    }

    public CheckBox newCheckBox() {
        return this.newCheckBox(null, null);
    }

    public CheckBox newCheckBox(final String captionId) {
        return this.newCheckBox(captionId, null);
    }

    public CheckBox newCheckBox(final String captionId, final String defaultCaption) {
        // Caption and description only. The checked state is left at the CheckBox default.
        final CheckBox checkBox = new CheckBox();
        this.initializeComponent(checkBox, captionId, defaultCaption, null, null);
        return checkBox;
    }

    @Deprecated
    public <T> CheckBoxGroup<T> newCheckBoxGroup() {
        return this.newCheckBoxGroup(null, null);
    }

    @Deprecated
    public <T> CheckBoxGroup<T> newCheckBoxGroup(final String captionId) {
        return this.newCheckBoxGroup(captionId, null);
    }

    @Deprecated
    public <T> CheckBoxGroup<T> newCheckBoxGroup(final String captionId, final String defaultCaption) {
        final CheckBoxGroup<T> checkBoxGroup = new CheckBoxGroup<T>();
        this.initializeComponent(checkBoxGroup, captionId, defaultCaption, null, null);
        return checkBoxGroup;
    }

    public <T> RadioButtonGroup<T> newRadioButtonGroup() {
        return this.newRadioButtonGroup(null, null);
    }

    public <T> RadioButtonGroup<T> newRadioButtonGroup(final String captionId) {
        return this.newRadioButtonGroup(captionId, null);
    }

    /**
     * Items are not set here. Callers supply them after creation.
     */
    public <T> RadioButtonGroup<T> newRadioButtonGroup(final String captionId, final String defaultCaption) {
        final RadioButtonGroup<T> radioButtonGroup = new RadioButtonGroup<T>();
        this.initializeComponent(radioButtonGroup, captionId, defaultCaption, null, null);
        return radioButtonGroup;
    }

    public Image newImage() {
        return this.newImage(null, null);
    }

    public Image newImage(final String captionId) {
        return this.newImage(captionId, null);
    }

    public Image newImage(final String captionId, final String defaultCaption) {
        // The image gets only a caption and description here. Its source is left for the caller.
        final Image image = new Image();
        this.initializeComponent(image, captionId, defaultCaption, null, null);
        return image;
    }

    public UploadField newUploadField() {
        // No captionId overloads exist for the upload field, so it is returned unconfigured.
        return new UploadField();
    }

    public <T> TwinColSelect<T> newTwinColSelect() {
        return this.newTwinColSelect(null, null);
    }

    public <T> TwinColSelect<T> newTwinColSelect(final String captionId) {
        return this.newTwinColSelect(captionId, null);
    }

    /**
     * Caption handling only. Options and selection are left to the caller.
     */
    public <T> TwinColSelect<T> newTwinColSelect(final String captionId, final String defaultCaption) {
        final TwinColSelect<T> twinColSelect = new TwinColSelect<T>();
        this.initializeComponent(twinColSelect, captionId, defaultCaption, null, null);
        return twinColSelect;
    }

    //
    // Jmg
    //

    @Deprecated
    public JmgLocalizedTextField newCurrentLocalizedTextField(final String captionId, final float width) {
        // Delegates with a null default, so a missing message still sets the caption from the
        // message lookup.
        return this.newCurrentLocalizedTextField(captionId, null, width);
    }

    @Deprecated
    public JmgLocalizedTextField newCurrentLocalizedTextField(final String captionId, final String defaultCaption, final float width) {
        // The caption is applied during creation and again by initializeLocalizedField, which also
        // sets languages and width.
        final JmgLocalizedTextField localizedField = this.newJmgLocalizedTextField(captionId, defaultCaption);
        this.initializeLocalizedField(localizedField, captionId, defaultCaption, width);
        return localizedField;
    }

    @Deprecated
    public JmgLocalizedTextArea newCurrentLocalizedTextArea(final String captionId, final float width) {
        // Delegates with a null default caption, so the caption is taken from the message.
        return this.newCurrentLocalizedTextArea(captionId, null, width);
    }

    @Deprecated
    public JmgLocalizedTextArea newCurrentLocalizedTextArea(final String captionId, final String defaultCaption, final float width) {
        // Built without a caption. initializeLocalizedField supplies the caption, languages and
        // width.
        final JmgLocalizedTextArea localizedField = this.newJmgLocalizedTextArea();
        this.initializeLocalizedField(localizedField, captionId, defaultCaption, width);
        return localizedField;
    }

    //
    // BINDERS
    //

    public <T> Binder<T> newBinder(final Class<T> beanType) {
        // The binder is built with the bean type, so bindings can also be made by property name as
        // well as with getter and setter references.
        return new Binder<T>(beanType);
    }

    //
    // Helpers
    //

    @Deprecated
    private void initializeLocalizedField(final JmgLocalizedField<?> field, final String captionId, final String defaultCaption, final float width) {
        // Width and unit are passed as null so the helper does not set a width. The percentage
        // width is applied at the end instead.
        this.initializeComponent(field, captionId, defaultCaption, null, null);
        // The field receives the list cached at startup, not a fresh repository read.
        field.setLanguages(this.languages);
        field.setDisplayMode(JmgLocalizedField.DisplayMode.ONE_LANGUAGE);
        // Resolves the message source locale to one of the cached languages. If the locale's
        // language code has no match, getLanguage throws here, and the field is left with its
        // caption, languages and display mode set but no current language and no width.
        field.setCurrentLanguage(this.getLanguage(this.messageSource.getLocale()));
        // The width is always in percent: 100 makes the field as wide as its container and 50
        // makes it half as wide.
        field.setWidth(width, Sizeable.Unit.PERCENTAGE);
    }

    /**
     * Caption rules: with captionId, the localized value in the messageSource locale is used,
     * unless the message is missing and defaultCaption is non-null, in which case defaultCaption
     * is used. The description is set only from the message. Without captionId, defaultCaption is
     * used if present. Example: captionId "x", missing message and default "Name" give caption
     * "Name" and no description.
     */
    private void initializeComponent(final AbstractComponent component, final String captionId, final String defaultCaption, final Float width, final Sizeable.Unit widthUnit) {
        if (captionId != null) {
            // Fetched once and used for both caption and description, so both come from the same
            // message.
            final LocalizedMessage localizedMessage = this.messageSource.getLocalizedMessage(captionId);
            // A missing message with no default falls through to the else branch and sets the
            // caption from the message's value map.
            if (localizedMessage.isMissing() && defaultCaption != null) {
                // No description is set in this branch, so a fallback caption never comes with a
                // description.
                component.setCaption(defaultCaption);
            } else {
                // The caption and description are looked up by language code only, so locale es_ES
                // reads the "es" entry.
                component.setCaption(localizedMessage.getValue().get(this.messageSource.getLocale().getLanguage()));
                component.setDescription(localizedMessage.getDescription().get(this.messageSource.getLocale().getLanguage()));
            }
        } else if (defaultCaption != null) {
            // defaultCaption is used verbatim here, not looked up as a message key.
            component.setCaption(defaultCaption);
        }
        // Both width and unit must be non-null. Otherwise the component keeps its default width.
        if (width != null && widthUnit != null) {
            // Runs independently of the caption logic, so a component with neither captionId nor
            // defaultCaption can still get a width.
            component.setWidth(width, widthUnit);
        }
    }

    /**
     * Matches on language code only and returns the first active language that matches.
     * Optional.get throws NoSuchElementException when none matches.
     */
    private Language getLanguage(final Locale locale) {
        // The stored code is compared with equals against Locale.getLanguage, which gives the
        // lowercase ISO code such as "de" for Locale.GERMANY. A stored code must use that form to
        // match, and with several matches the earliest in the cached list wins.
        return this.languages.stream().filter(each -> each.getLanguageCode().equals(locale.getLanguage())).findFirst().get();
    }

    //
    // Builders
    //

    public TextFieldBuilder textFieldBuilder() {
        // A fresh lookup on each call. A builder gets no caption or width handling from this
        // factory.
        return this.applicationContext.getBean(TextFieldBuilder.class);
    }

    @Deprecated
    public LabelBuilder labelBuilder() {
        // Like textFieldBuilder, a context lookup per call. The label is configured through the
        // builder, not through initializeComponent.
        return this.applicationContext.getBean(LabelBuilder.class);
    }

    @Deprecated
    public HtmlLabelBuilder htmlLabelBuilder() {
        // Obtained the same way as the other builders, so no caption or width handling from this
        // factory applies.
        return this.applicationContext.getBean(HtmlLabelBuilder.class);
    }
}
