/*
 * Tests the one-to-many and many-to-many editors. Each editor is placed in a form layout, and its
 * grid is then driven through the add button, the per-row buttons rendered in the last column, the
 * confirmation dialog and, for many-to-many, the search dialog. The one-to-many test saves a
 * resource with two images, edits the images through the editor, and reloads the resource from the
 * repository to check what was persisted. The many-to-many test wires callbacks that add roles to
 * a user or remove them, and records each unlinked role through the delete listener.
 */
package org.seldania.ui.component;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.pro.ConfirmDialogKt;
import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.TextField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.seldania.model.entity.BinaryResource;
import org.seldania.model.entity.BinaryResourceImage;
import org.seldania.model.entity.Model;
import org.seldania.model.entity.Role;
import org.seldania.model.entity.User;
import org.seldania.model.repository.BinaryResourceRepository;
import org.seldania.model.repository.UserRepository;
import org.seldania.vaadin.components.SeldaniaComponentConstants.ComponentColspan;
import org.springframework.beans.factory.annotation.Autowired;

class ModelToManyTest extends UiTest {

    @Autowired
    private BinaryResourceRepository binaryResourceRepository;
    @Autowired
    private UserRepository userRepository;

    /** Places the editor in a form, as a details layout does, and returns its grid. */
    @SuppressWarnings("unchecked")
    private <T extends Model> Grid<T> place(final ModelToMany<T, ?> editor) {
        final SeldaniaFormLayout form = this.applicationContext.getBean(SeldaniaFormLayout.class);
        // The editor spans six columns in the form. _get at the end fails unless the editor holds
        // exactly one Grid.
        form.setDefaultColspan(ComponentColspan.SIX_COLUMNS);
        form.addFormComponent(editor, "binaryresource.images");
        UI.getCurrent().add(form);
        return _get(editor, Grid.class);
    }

    private static <T extends Model> List<Button> rowButtons(final Grid<T> grid, final String label) {
        // Finds the first row whose list label equals the given text; get() throws if no row
        // matches.
        final T item = GridKt._findAll(grid).stream().filter(each -> label.equals(each.toListString())).findFirst().get();
        // The last column holds the row's action buttons; cell renders a new copy of them for that
        // item.
        return _find(cell(grid, grid.getColumns().size() - 1, item), Button.class);
    }

    @Test
    void oneToManyListsCreatesEditsAndDeletesTheImagesOfAResource() {
        final BinaryResource resource = new BinaryResource();
        for (final String name : List.of("small", "medium")) {
            final BinaryResourceImage image = new BinaryResourceImage();
            image.setName(name);
            image.setBinaryResource(resource);
            resource.getImages().add(image);
        }
        final BinaryResource parent = this.binaryResourceRepository.save(resource);
        // Flushing and clearing detaches the saved resource, so the editor works on detached
        // entities.
        this.flushAndClear();

        final ModelOneToMany<BinaryResourceImage, BinaryResource> oneToMany = this.componentBuilderFactory
                .<BinaryResourceImage, BinaryResource>createModelOneToManyBuilder(BinaryResourceImage.class).build();
        // The parent model and setter are what link images created in the editor to this resource.
        oneToMany.setParentModel(parent);
        oneToMany.setParentSetter(BinaryResourceImage::setBinaryResource);
        // The editor receives a new set holding the resource's images rather than the entity's own
        // collection.
        oneToMany.setValue(new HashSet<>(parent.getImages()));
        final Grid<BinaryResourceImage> grid = this.place(oneToMany);
        assertEquals(Set.of("small", "medium"), labels(grid));

        _click(_get(oneToMany.getButtonsLayout(), Button.class));
        // Adds "large" with "1024" in its second field; the dialog is opened by the single add
        // button.
        this.saveDialog("large", "1024");
        // Row buttons: 0 edits, so "small" becomes "tiny" with "16"; 1 deletes, which waits for
        // confirmation before "medium" is removed.
        _click(rowButtons(grid, "small").get(0));
        this.saveDialog("tiny", "16");
        _click(rowButtons(grid, "medium").get(1));
        ConfirmDialogKt._fireConfirm(_get(ConfirmDialog.class));
        assertEquals(Set.of("tiny", "large"), labels(grid));
        this.flushAndClear();
        // Reloading after flushAndClear shows that the add, edit and delete reached the database,
        // not only the grid.
        assertEquals(Set.of("tiny", "large"), labels(this.binaryResourceRepository.findById(parent.getId()).getImages()));

    }

    @Test
    void manyToManyAddsSearchedRolesAndUnlinksThemAfterConfirmation() {
        // The seeded user "user" starts with the single role "user".
        final User user = this.userRepository.findByUsername("user");
        final ModelManyToMany<Role, User> manyToMany = this.componentBuilderFactory.<Role, User>createModelManyToManyBuilder(Role.class).build();
        manyToMany.setParentModelSupplier(() -> user);
        manyToMany.setAddToParent((role, parent) -> parent.getRoles().add(role));
        // The editor changes the user's roles only through these two callbacks.
        manyToMany.setDeleteFromParent((role, parent) -> parent.getRoles().remove(role));
        final List<Role> deleted = new ArrayList<>();
        // Unlinked roles are collected here, so the last assertion can check exactly which ones
        // were reported.
        manyToMany.setDeleteListener(deleted::addAll);
        manyToMany.setValue(new HashSet<>(user.getRoles()));
        final Grid<Role> grid = this.place(manyToMany);
        assertEquals(Set.of("user"), labels(grid));

        // Cancel adds nothing; then search "ADM", select what is found, OK.
        _click(_get(manyToMany.getButtonsLayout(), Button.class));
        _click(this.button(_get(EnhancedDialog.class), "action.cancel"));
        // Cancel closes the dialog without adding anything, so no EnhancedDialog remains.
        assertEquals(List.of(), _find(EnhancedDialog.class));
        _click(_get(manyToMany.getButtonsLayout(), Button.class));
        final EnhancedDialog dialog = _get(EnhancedDialog.class);
        _click(this.button(dialog, "action.search"));
        // RoleSearch matches case-insensitively, so "ADM" finds only "admin".
        _setValue(_get(dialog, TextField.class), "ADM");
        _click(this.button(dialog, "action.apply"));
        @SuppressWarnings("unchecked")
        final Grid<Role> found = _get(dialog, Grid.class);
        assertEquals(Set.of("admin"), labels(found));
        GridKt._selectAll(found);
        // Saving the selected results adds them to the grid and, through the add callback, to the
        // user's roles.
        _click(this.button(dialog, "action.save"));
        assertEquals(Set.of("user", "admin"), labels(grid));
        assertEquals(Set.of("user", "admin"), labels(user.getRoles()));

        // Unlink "user" after confirmation: the role stays, the user loses it.
        _click(rowButtons(grid, "user").get(0));
        ConfirmDialogKt._fireConfirm(_get(ConfirmDialog.class));
        assertEquals(Set.of("admin"), labels(grid));
        assertEquals(Set.of("admin"), labels(user.getRoles()));
        assertEquals(Set.of("user"), labels(deleted));
    }
}
