/*
 * Drives custom fields and renderers through Karibu Testing without a browser. Components come
 * from the builder factory, are attached to the current UI, and are changed through their inner
 * components, with DOM change events fired where the field collects its value from them. Each test
 * checks the value read back and, for the dialog and the toggle, what the user would see.
 */
package org.seldania.ui.component;

import static com.github.mvysny.kaributesting.v10.BasicUtilsKt._fireDomEvent;
import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.UploadKt;
import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.componentfactory.ToggleButton;
import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.radiobutton.RadioButtonGroup;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.treegrid.TreeGrid;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.data.binder.Binder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.seldania.model.entity.Acl;
import org.seldania.model.entity.BinaryResource;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.repository.BinaryResourceRepository;
import org.seldania.ui.component.TriStateRadioButtonGroup.Status;
import org.seldania.ui.layout.converters.StringToByteConverter;
import org.seldania.ui.renderer.BooleanRenderer;
import org.seldania.ui.renderer.ColorRenderer;
import org.springframework.beans.factory.annotation.Autowired;

class FieldsTest extends UiTest {

    /**
     * Loads the resource an upload creates, using the id the localized field stores.
     */
    @Autowired
    private BinaryResourceRepository binaryResourceRepository;

    @Test
    @SuppressWarnings("unchecked")
    void triStateRadioButtonGroupReadsBackYesNoAndUndefined() {
        // Attached to the current UI so Karibu's lookups and events reach it.
        final TriStateRadioButtonGroup field = this.componentBuilderFactory.createTriStateRadioButtonGroupBuilder().build();
        UI.getCurrent().add(field);
        // The inner group holds the three Status options.
        final RadioButtonGroup<Status> radios = _get(field, RadioButtonGroup.class);
        final List<Boolean> values = new ArrayList<>();
        // Each status is set on the inner group and read back from the outer field.
        for (final Status status : List.of(Status.YES, Status.NO, Status.UNDEFINED)) {
            _setValue(radios, status);
            // The browser's custom field fires "change" when one of its inputs changes.
            _fireDomEvent(field, "change");
            // Read only after the change event, because the field takes its value from that event.
            values.add(field.getValue());
        }
        // Arrays.asList because List.of would reject the null expected for UNDEFINED.
        assertEquals(Arrays.asList(true, false, null), values);
        // The other direction: false on the field selects NO in the inner group.
        field.setValue(false);
        assertEquals(Status.NO, radios.getValue());
    }

    @Test
    @SuppressWarnings("unchecked")
    void serverFileNameFieldTakesTheFileChosenInTheTreeRelativeToTheRoot(@TempDir final Path folder) throws Exception {
        // The root is the default "/tmp", which holds JUnit's folders; the path holds "/tmp" twice.
        final File chosen = Files.createFile(Files.createDirectory(folder.resolve("tmp")).resolve("x.txt")).toFile();
        final ServerFileNameField field = this.componentBuilderFactory.createServerFileNameFieldBuilder().build();
        UI.getCurrent().add(field);

        // The field's button opens the chooser dialog.
        _click(_get(field, Button.class));
        final EnhancedDialog dialog = _get(EnhancedDialog.class);
        // The Escape key does not close the dialog.
        assertFalse(dialog.isCloseOnEsc());
        final TreeGrid<File> tree = _get(dialog, TreeGrid.class);
        // The temporary folder and then its tmp subfolder are expanded so x.txt becomes a loaded
        // row; _findAll lists the loaded rows and gives its index.
        tree.expand(folder.toFile(), chosen.getParentFile());
        GridKt._selectRow(tree, GridKt._findAll(tree).indexOf(chosen));

        // Selecting a file closes the dialog and fills the field.
        assertFalse(dialog.isOpened());
        assertEquals(String.join(File.separator, folder.getFileName().toString(), "tmp", "x.txt"), field.getValue());
    }

    @Test
    @SuppressWarnings("unchecked")
    void localizedTextAreaAndEditorReadBackEachLanguage() {
        // Both builders give a localized field over a language grid, so one loop checks both.
        for (final LocalizedField<?> field : List.<LocalizedField<?>>of(this.componentBuilderFactory.createLocalizedTextAreaBuilder().build(),
                this.componentBuilderFactory.createLocalizedTextEditorBuilder().build())) {
            UI.getCurrent().add(field);
            final Grid<Language> grid = _get(field, Grid.class);
            // Text goes into the first and third language rows only.
            _setValue((AbstractField<?, String>) cell(grid, 1, field.getLanguages().get(0)), "Bon dia");
            _setValue((AbstractField<?, String>) cell(grid, 1, field.getLanguages().get(2)), "Good morning");
            // The change event makes the field gather the cell values.
            _fireDomEvent(field, "change");
            // The untouched second language reads as an empty string, not null.
            assertEquals(List.of("Bon dia", "", "Good morning"),
                    field.getLanguages().stream().map(language -> field.getValue().get(language.getLocaleCode())).toList());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void localizedBinaryResourceFieldHoldsTheImageUploadedForALanguage() throws Exception {
        final LocalizedBinaryResourceField field = this.componentBuilderFactory.createLocalizedBinaryResourceFieldBuilder().build();
        UI.getCurrent().add(field);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG is enough for an image upload.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);

        final Component english = cell(_get(field, Grid.class), 1, field.getLanguages().get(2));
        // Uploading into the third language's cell stores a resource and sets that language's
        // entry.
        UploadKt._upload(_get(english, Upload.class), "flag.png", "image/png", png.toByteArray());

        final LocalizedString value = field.getValue();
        // The value holds resource ids as strings keyed by locale code, and en is the third
        // language's code.
        final BinaryResource resource = this.binaryResourceRepository.findById(Long.valueOf(value.get("en")));
        assertEquals("flag.png", resource.getFileName());
        // Unlike the text fields, a language with no upload has no entry and reads as null.
        assertNull(value.get("ca"));
        // Setting the value back shows the same resource in the English cell's resource field.
        field.setValue(value);
        assertEquals(resource, _get(english, BinaryResourceField.class).getValue());
    }

    @Test
    void toggleButtonBuilderStartsOnAndReportsTheUsersChange() {
        // setLabelId resolves the key through the message service, and the label ends up on the
        // toggle's inner checkbox.
        final ToggleButton toggle = this.componentBuilderFactory.createToggleButtonBuilder().setLabelId("snapshots.filter.equal").build();
        UI.getCurrent().add(toggle);
        final List<Boolean> changes = new ArrayList<>();
        // Records each value the toggle reports.
        toggle.addValueChangeListener(event -> changes.add(event.getSource().getValue()));

        // The user's change goes through the inner checkbox; the toggle starts on, so false is a
        // change.
        _setValue(_get(toggle, Checkbox.class), false);

        assertEquals(this.messageSource.getMessage("snapshots.filter.equal"), _get(toggle, Checkbox.class).getLabel());
        // Exactly one change, false, reached the listener.
        assertEquals(List.of(false), changes);
    }

    @Test
    void renderersShowBooleansAndColoursAndTheConverterKeepsUtf8Text() {
        final Grid<Acl> grid = new Grid<>();
        // An icon for a true permission and nothing for null.
        grid.addColumn(new BooleanRenderer<>(Acl::canRead)).setKey("read");
        // Red for an unset permission, green otherwise.
        grid.addColumn(new ColorRenderer<>(acl -> acl.canRead() == null ? "red" : "green")).setKey("colour");
        final Acl granted = new Acl();
        granted.setReadPermission(true);
        // A permission not set yet is null.
        grid.setItems(granted, new Acl());
        UI.getCurrent().add(grid);

        // Row 0 is the granted ACL and shows one icon; row 1, with reading unset, shows none.
        assertEquals(1, _find(GridKt._getCellComponent(grid, 0, "read"), Icon.class).size());
        assertEquals(0, _find(GridKt._getCellComponent(grid, 1, "read"), Icon.class).size());
        // The colour cell is a Div around a Span whose background is the colour given.
        assertEquals("red", _get((Div) GridKt._getCellComponent(grid, 1, "colour"), Span.class).getStyle().get("background-color"));

        final AtomicReference<byte[]> bytes = new AtomicReference<>();
        final Binder<AtomicReference<byte[]>> binder = new Binder<>();
        final TextField text = new TextField();
        // The converter maps the text field's string to the bean's byte array and back.
        binder.forField(text).withConverter(new StringToByteConverter()).bind(AtomicReference::get, AtomicReference::set);
        binder.setBean(bytes);
        // A null byte array shows as an empty string.
        assertEquals("", text.getValue());
        // Açò takes five bytes in UTF-8, because ç and ò need two bytes each, and the stored array
        // must match exactly.
        _setValue(text, "Açò");
        assertArrayEquals("Açò".getBytes(StandardCharsets.UTF_8), bytes.get());
    }
}
