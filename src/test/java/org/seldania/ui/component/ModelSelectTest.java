/*
 * Exercises the model selection components made by the builder factory inside UiTest's mocked UI:
 * a single-value combo box with view, edit and create buttons, a multi-select combo box, a list
 * box, and a one-to-many editor whose save fails. Tests act through the components' buttons, fill
 * each opened dialog with saveDialog, and then check suggestions, values, button states or the
 * repository. Expected lists rest on seeded data, which holds three languages and the roles
 * "admin" and "user".
 */
package org.seldania.ui.component;

import static com.github.mvysny.kaributesting.v10.ComboBoxKt.getSuggestions;
import static com.github.mvysny.kaributesting.v10.ComboBoxKt.selectByLabel;
import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.combobox.MultiSelectComboBox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.listbox.MultiSelectListBox;
import com.vaadin.flow.component.textfield.TextField;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.seldania.model.entity.BinaryResource;
import org.seldania.model.entity.BinaryResourceImage;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.Role;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.ui.layout.details.LanguageDetailsLayout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

class ModelSelectTest extends UiTest {

    @Autowired
    private LanguageRepository languageRepository;

    @SuppressWarnings("unchecked")
    private ModelComboBox<Language> languageField() {
        // Builds a language combo box and attaches it to the current UI. It then clears the
        // persistence context so the test's later reads and saves do not share managed Language
        // instances with the field.
        final ModelComboBox<Language> field = this.componentBuilderFactory.createModelComboBoxBuilder(Language.class).build();
        UI.getCurrent().add(field);
        this.entityManager.clear();
        return field;
    }

    @Test
    @SuppressWarnings("unchecked")
    void comboBoxListsViewsEditsAndCreatesLanguages() {
        final ModelComboBox<Language> field = this.languageField();
        final ComboBox<Language> comboBox = _get(field, ComboBox.class);
        // Buttons are used by position: 0 views, 1 edits and 2 creates the selected language.
        final List<Button> buttons = _find(field, Button.class);
        // Suggestions come sorted by name, so "Català" precedes "English" and "Español".
        assertEquals(List.of("Català", "English", "Español"), getSuggestions(comboBox));
        selectByLabel(comboBox, "English");

        // View: the details, read-only, below the combo box.
        _click(buttons.get(0));
        // Viewing places a LanguageDetailsLayout inside the field; its first text field is the
        // name, and it is disabled because the view is read-only.
        final TextField name = _find(_get(field, LanguageDetailsLayout.class), TextField.class).get(0);
        assertEquals("English", name.getValue());
        assertFalse(name.isEnabled());

        // Edit in a dialog: saved, and still listed in order.
        _click(buttons.get(1));
        // Only the first dialog field, the name, is overwritten; the other fields keep the
        // language's values.
        this.saveDialog("Anglès");
        assertEquals("Anglès", this.languageRepository.findById(field.getValue().getId()).getName());
        // The renamed language moves to the front, because "Anglès" sorts before "Català".
        assertEquals(List.of("Anglès", "Català", "Español"), getSuggestions(comboBox));

        // Create: an empty form; the saved language becomes the value.
        _click(buttons.get(2));
        // The create dialog opens with three empty text fields, which saveDialog fills with the
        // name and two codes below.
        assertEquals(List.of("", "", ""), _find(_get(EnhancedDialog.class), TextField.class).stream().map(TextField::getValue).toList());
        this.saveDialog("Français", "fr", "FR");
        assertEquals("Français", this.languageRepository.findById(field.getValue().getId()).getName());
        // After the save, the new language becomes the field's value and appears in the
        // suggestions, which stay in name order.
        assertEquals(List.of("Anglès", "Català", "Español", "Français"), getSuggestions(comboBox));
    }

    /**
     * NOT_SUPPORTED runs this test outside UiTest's class-level transaction.
     */
    @Test
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    @SuppressWarnings("unchecked")
    void editorsKeepTheirContentsWhenASaveFails() {
        // Names too long for their columns: nothing is stored, so no transaction is needed.
        final ModelComboBox<Language> field = this.languageField();
        selectByLabel(_get(field, ComboBox.class), "English");
        _click(_find(field, Button.class).get(2));
        // A 300-character name exceeds its column, so the save fails and the combo box keeps
        // "English" as its value.
        this.saveDialog("x".repeat(300), "xx", "XX");
        assertEquals("English", field.getValue().getName());

        final ModelOneToMany<BinaryResourceImage, BinaryResource> oneToMany = this.componentBuilderFactory
                .<BinaryResourceImage, BinaryResource>createModelOneToManyBuilder(BinaryResourceImage.class).build();
        // The one-to-many editor gets a parent setter but no parent model before its add button is
        // used.
        oneToMany.setParentSetter(BinaryResourceImage::setBinaryResource);
        UI.getCurrent().add(oneToMany);
        // _get requires the buttons layout to hold exactly one button, the add button.
        _click(_get(oneToMany.getButtonsLayout(), Button.class));
        this.saveDialog("x".repeat(300), "1");
        // After the failed save the editor's grid holds no rows.
        assertEquals(Set.of(), labels(_get(oneToMany, Grid.class)));
    }

    @Test
    void comboBoxButtonsFollowValueReadOnlyAndEnabled() {
        final ModelComboBox<Language> field = this.languageField();
        final List<Button> buttons = _find(field, Button.class);
        final List<List<Boolean>> states = new java.util.ArrayList<>();
        // Each snapshot records the enabled state of the view, edit and create buttons in that
        // order.
        final Runnable state = () -> states.add(buttons.stream().map(Button::isEnabled).collect(Collectors.toList()));
        state.run();
        selectByLabel(_get(field, ComboBox.class), "Català");
        state.run();
        field.setReadOnly(true);
        state.run();
        field.setEnabled(false);
        state.run();
        // Traced: with no value only create is enabled; with a value all three are; read-only
        // leaves only view; disabled turns all off.
        assertEquals(List.of(List.of(false, false, true), List.of(true, true, true), List.of(true, false, false), List.of(false, false, false)), states);
    }

    @Test
    @SuppressWarnings("unchecked")
    void multiComboBoxSelectsSeveralRolesAndAddsACreatedOne() {
        final ModelMultiComboBox<Role> field = this.componentBuilderFactory.createModelMultiComboBoxBuilder(Role.class).build();
        UI.getCurrent().add(field);
        final MultiSelectComboBox<Role> comboBox = _get(field, MultiSelectComboBox.class);
        final List<Role> roles = comboBox.getListDataView().getItems().collect(Collectors.toList());
        // The item label generator lists the two seeded roles as "admin" and "user".
        assertEquals(List.of("admin", "user"), roles.stream().map(comboBox.getItemLabelGenerator()).collect(Collectors.toList()));

        _setValue(comboBox, Set.copyOf(roles));
        // Setting both roles on the inner combo box is reflected in the wrapper's value.
        assertEquals(Set.of("admin", "user"), labels(field.getValue()));

        // The multi combo box has a single button, which opens a create dialog; the saved role is
        // added to the current selection, not put in its place.
        _click(_get(field, Button.class));
        this.saveDialog("editor");
        assertEquals(Set.of("admin", "user", "editor"), labels(field.getValue()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void labelsSetThroughTheBuildersOutliveBuild() {
        final ModelComboBox<Language> comboBox = this.componentBuilderFactory.createModelComboBoxBuilder(Language.class)
                .setItemLabelGenerator(Language::getLanguageCode).build();
        UI.getCurrent().add(comboBox);
        assertEquals(List.of("ca", "en", "es"), getSuggestions(_get(comboBox, ComboBox.class)));

        final ModelMultiComboBox<Role> multiComboBox = this.componentBuilderFactory.createModelMultiComboBoxBuilder(Role.class)
                .setItemLabelGenerator(role -> role.getRolename().toUpperCase()).build();
        final MultiSelectComboBox<Role> roles = _get(multiComboBox, MultiSelectComboBox.class);
        assertEquals(List.of("ADMIN", "USER"), roles.getListDataView().getItems().map(roles.getItemLabelGenerator()).collect(Collectors.toList()));
    }

    @Test
    void listBoxSelectsSeveralLanguages() {
        final MultiSelectListBox<Language> listBox = this.componentBuilderFactory.createModelListBoxBuilder(Language.class).build();
        UI.getCurrent().add(listBox);
        final List<Language> languages = listBox.getListDataView().getItems().collect(Collectors.toList());

        // Picks the first and third items; the assertion pins them as Català and English, so it
        // depends on the list box's item order.
        _setValue(listBox, Set.of(languages.get(0), languages.get(2)));

        assertEquals(Set.of("Català", "English"), labels(listBox.getValue()));
    }
}
