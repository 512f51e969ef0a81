/*
 * Tests the two kinds of to-many layout through small subclasses: a relation layout that links
 * roles found by a search dialog, and a composition layout whose images are created and renamed in
 * a popup. place creates each layout through the bean factory, so its @Autowired fields are
 * filled, and adds it to the current UI. Each test loads a target with updateFields, changes the
 * related objects through buttons and dialogs, then checks hasChanges and writes the list back
 * with updateTargetObject.
 */
package org.seldania.ui.layout.relationships;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.seldania.model.entity.BinaryResource;
import org.seldania.model.entity.BinaryResourceImage;
import org.seldania.model.entity.Role;
import org.seldania.model.entity.User;
import org.seldania.model.repository.RoleRepository;
import org.seldania.model.repository.UserRepository;
import org.seldania.ui.component.RoleLayoutDef.RoleSearch;
import org.seldania.ui.component.UiTest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

class ToManyLayoutTest extends UiTest {

    /** The application's part: a user's roles, linked through a search by role name. */
    static class UserRolesLayout extends ToManyRelationLayout<User, Role> {
        @Autowired
        private ApplicationContext applicationContext;

        @Override
        protected void defineColumnsGrid() {
            // The roles grid shows a single column, the role name.
            this.relatedObjectsGrid.addColumn(Role::getRolename);
        }

        @Override
        protected List<Role> getRelatedObjects() {
            // The roles are copied into a new list, so edits in the layout reach the user only
            // through updateTargetObject.
            return new ArrayList<>(this.targetObject.getRoles());
        }

        @Override
        public void updateTargetObject() {
            // Replaces the user's roles with a new set built from the layout's current list.
            this.targetObject.setRoles(new HashSet<>(this.relatedObjectsList));
        }

        @Override
        protected ToManySearchLayout<Role, ?> getManyToManySearchLayout() {
            // Created through the bean factory so the search layout's repository gets injected.
            return this.applicationContext.getAutowireCapableBeanFactory().createBean(RoleSearchLayout.class);
        }
    }

    static class RoleSearchLayout extends ToManySearchLayout<Role, RoleSearch> {
        @Autowired
        private RoleRepository roleRepository;

        @Override
        protected void initSearchObjects() {
            // The specification is what the binder writes the search field into, and the
            // repository is what it is run against.
            this.searchSpecification = new RoleSearch();
            this.entityRepository = this.roleRepository;
        }

        @Override
        protected Component defineSearchLayout() {
            final TextField name = new TextField();
            // The single text field is bound to the specification's role name.
            this.binder.forField(name).bind(RoleSearch::getRolename, RoleSearch::setRolename);
            return name;
        }

        @Override
        protected void defineColumnsGrid() {
            this.relatedObjectsGrid.addColumn(Role::getRolename);
        }
    }

    /** The application's part: the images of a resource, each named in a popup that closes on OK. */
    static class ResourceImagesLayout extends ToManyCompositionLayout<BinaryResource, BinaryResourceImage> {
        @Override
        protected void defineColumnsGrid() {
            this.relatedObjectsGrid.addColumn(BinaryResourceImage::getName);
        }

        @Override
        protected List<BinaryResourceImage> getRelatedObjects() {
            // Returns the list the resource holds rather than a copy.
            return this.targetObject.getImages();
        }

        @Override
        public void updateTargetObject() {
            // Clearing and refilling keeps the resource's own list instance.
            this.targetObject.getImages().clear();
            this.targetObject.getImages().addAll(this.relatedObjectsList);
        }

        @Override
        protected BinaryResourceImage initializeRelatedObject() {
            final BinaryResourceImage image = new BinaryResourceImage();
            // Each new image is linked back to its resource before the popup edits it.
            image.setBinaryResource(this.targetObject);
            return image;
        }

        @Override
        protected Component getRelatedObjectCreationLayout(final BinaryResourceImage image, final EnhancedDialog parentDialog) {
            final TextField name = new TextField();
            // OK copies the typed name into the image and closes the dialog.
            return new VerticalLayout(name, new Button("OK", event -> {
                image.setName(name.getValue());
                parentDialog.close();
            }));
        }
    }

    @Autowired
    private UserRepository userRepository;

    private <L extends ToManyLayout<?, ?>> L place(final Class<L> layoutClass) {
        // A new instance from the bean factory each time, with its dependencies injected.
        final L layout = this.applicationContext.getAutowireCapableBeanFactory().createBean(layoutClass);
        UI.getCurrent().add(layout);
        return layout;
    }

    @Test
    @SuppressWarnings("unchecked")
    void relationLayoutListsSearchesRelatesAndUnrelatesRoles() {
        // The seeded user, whose only role is "user".
        final User user = this.userRepository.findByUsername("user");
        final UserRolesLayout layout = this.place(UserRolesLayout.class);
        layout.updateFields(user);
        final Grid<Role> grid = _get(layout, Grid.class);
        assertEquals(Set.of("user"), labels(grid));

        // Search "adm" and link the role found.
        _click(this.button(layout, "action.linkMore"));
        final EnhancedDialog dialog = _get(EnhancedDialog.class);
        _setValue(_get(dialog, TextField.class), "adm");
        _click(this.button(dialog, "action.search"));
        final Grid<Role> found = _get(dialog, Grid.class);
        assertEquals(Set.of("admin"), labels(found));
        // Every role the search found is selected before linking.
        GridKt._selectAll(found);
        _click(this.button(dialog, "action.linkMore"));
        // Linking closes the search dialog and adds the selection to the layout's grid.
        assertFalse(dialog.isOpened());
        assertEquals(Set.of("user", "admin"), labels(grid));

        // Unlink the selected "user" role; the browser is told after the round trip.
        GridKt._selectRow(grid, GridKt._findAll(grid).indexOf(user.getRoles().iterator().next()));
        _click(this.button(layout, "action.unlink"));
        // The round trip lets the grid pass the removal on, after which it holds a single item.
        MockVaadin.clientRoundtrip();
        assertEquals(1, grid.getDataCommunicator().getItemCount());

        // The change is held in the layout until updateTargetObject writes it back to the user.
        assertTrue(layout.hasChanges());
        layout.updateTargetObject();
        assertEquals(Set.of("admin"), labels(user.getRoles()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void compositionLayoutAddsEditsAndDeletesImages() {
        // A new, unsaved resource with no images.
        final BinaryResource resource = new BinaryResource();
        final ResourceImagesLayout layout = this.place(ResourceImagesLayout.class);
        layout.updateFields(resource);
        final Grid<BinaryResourceImage> grid = _get(layout, Grid.class);
        // Each pass clicks add, types a name in the popup and confirms with OK.
        for (final String name : List.of("small", "medium")) {
            _click(this.button(layout, "action.add"));
            _setValue(_get(_get(EnhancedDialog.class), TextField.class), name);
            _click(_get(_get(EnhancedDialog.class), Button.class, spec -> spec.withText("OK")));
        }
        assertEquals(Set.of("small", "medium"), labels(grid));

        // Edit and delete through the buttons of the first row.
        final List<Button> small = _find(cell(grid, 1, GridKt._get(grid, 0)), Button.class);
        _click(small.get(0));
        _setValue(_get(_get(EnhancedDialog.class), TextField.class), "tiny");
        _click(_get(_get(EnhancedDialog.class), Button.class, spec -> spec.withText("OK")));
        assertEquals(Set.of("tiny", "medium"), labels(grid));
        // Deletes the image just renamed "tiny".
        _click(small.get(1));

        assertTrue(layout.hasChanges());
        layout.updateTargetObject();
        // Writing back leaves only "medium" among the resource's images.
        assertEquals(Set.of("medium"), labels(resource.getImages()));
    }
}
