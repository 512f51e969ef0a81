/*
 * Drives the back-office screens in Karibu's mock Vaadin environment, backed by the real Spring
 * context, the way a user would. Each test calls login(), which rebuilds the mock session and UI
 * around a Spring Security authentication. It then reaches screens through menu items and toolbar
 * buttons found by their localized labels, reads grids through Karibu's GridKt helpers, and checks
 * stored rows through the repositories. All helpers work on the current UI that MockVaadin holds,
 * so after a second login they only see the new user's screens. The class-level transaction rolls
 * every data change back, and one test opts out of it.
 */
package org.seldania.ui.screens;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static com.github.mvysny.kaributesting.v10.NotificationsKt.expectNotifications;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.appreciated.app.layout.component.menu.left.items.LeftClickableItem;
import com.github.mvysny.fakeservlet.FakeRequest;
import com.github.mvysny.kaributesting.v10.BasicUtilsKt;
import com.github.mvysny.kaributesting.v10.ComboBoxKt;
import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.pro.ConfirmDialogKt;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.treegrid.TreeGrid;
import com.vaadin.flow.data.renderer.ComponentRenderer;

import java.security.Principal;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.entity.Role;
import org.seldania.model.repository.AclRepository;
import org.seldania.model.repository.LocalizedMessageRepository;
import org.seldania.model.repository.RoleRepository;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.SecurityService;
import org.seldania.services.session.SessionContext;
import org.seldania.ui.component.LocalizedTextField;
import org.seldania.ui.layout.crud.CrudDetailsLayout;
import org.seldania.ui.layout.crud.CrudPermissionsLayout;
import org.seldania.ui.layout.crud.CrudSearchLayout;
import org.seldania.ui.layout.crud.CrudTableLayout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Languages, localized messages and permissions as a user meets them: logged in, opened from the
 * menu, driven through their buttons, grids and forms. Data changes are rolled back.
 */
@SpringBootTest
@Transactional
class BuiltInScreensTest {

    /**
     * Handed to MockSpringServlet so that routed views and the beans they use come from the Spring
     * context.
     */
    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Turns message keys into the labels the UI shows, so buttons and texts are found without
     * hard-coding a language.
     */
    @Autowired
    private LocalizedMessageService messageSource;

    /**
     * Reset on each login before the new UI is built.
     */
    @Autowired
    private SessionContext sessionContext;

    /**
     * Its private permissionEnabled field is switched by reflection in one test and switched back
     * in tearDown.
     */
    @Autowired
    private SecurityService securityService;

    /**
     * Repositories let tests check what a screen stored, not only what it shows.
     */
    @Autowired
    private LocalizedMessageRepository localizedMessageRepository;

    @Autowired
    private RoleRepository roleRepository;

    @Autowired
    private AclRepository aclRepository;

    /**
     * Runs before any UI exists, so the request factory below is used by every mock session that
     * login() creates later.
     */
    @BeforeEach
    void setUp() {
        // Starts each test with no authentication, whatever an earlier test left behind.
        SecurityContextHolder.clearContext();
        // As Spring Security's request wrapper does, the request's user is the authenticated one.
        MockVaadin.setMockRequestFactory(session -> new FakeRequest(session) {
            @Override
            public Principal getUserPrincipal() {
                // The Authentication is itself a Principal; it is null until login() sets one.
                return SecurityContextHolder.getContext().getAuthentication();
            }
        });
    }

    @AfterEach
    void tearDown() {
        // Drops the mock UI first and then the authentication, so no session outlives the test.
        MockVaadin.tearDown();
        SecurityContextHolder.clearContext();
        // Undoes the switch made in permissionsTabTakesWriteAndTheUserSeesTheObjectReadOnly, so
        // the setting cannot leak into the other tests that share the context.
        ReflectionTestUtils.setField(this.securityService, "permissionEnabled", false);
    }

    /**
     * Tears down any earlier mock UI, so every login gets a fresh session and UI, as if the
     * browser were reopened.
     */
    private void login(final String username) {
        MockVaadin.tearDown();
        // Set before MockVaadin.setup, so the new session's request already carries the user; the
        // token has no credentials and no authorities.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(username, null, List.of()));
        this.sessionContext.reset();
        // Routes are discovered by scanning the org.seldania package, so the real views serve the
        // navigation.
        MockVaadin.setup(UI::new, new MockSpringServlet(new Routes().autoDiscoverViews("org.seldania"), this.applicationContext, UI::new));
        // Opens the root route, where the menu items that open() clicks are found.
        UI.getCurrent().navigate("");
    }

    private String msg(final String key) {
        return this.messageSource.getMessage(key);
    }

    /**
     * _get requires exactly one button with that label; none or several fail the test.
     */
    private void click(final String key) {
        _click(_get(Button.class, spec -> spec.withText(this.msg(key))));
    }

    /**
     * Clicks a menu entry by its label key, then returns the grid inside the single
     * CrudTableLayout; the cast is unchecked because the element type is not known here.
     */
    @SuppressWarnings("unchecked")
    private <T> Grid<T> open(final String nameKey) {
        this.click(nameKey);
        return _get(_get(CrudTableLayout.class), Grid.class);
    }

    /**
     * Formatted values of one column, row 0 to the last; for the languages grid and key "name"
     * this gives Català, Español, English.
     */
    private List<String> column(final Grid<?> grid, final String key) {
        return IntStream.range(0, GridKt._size(grid)).mapToObj(i -> GridKt._getFormatted(grid, i, key)).toList();
    }

    /** Answers the open confirmation and gives its text. */
    private String answer(final boolean yes) {
        // _get fails unless exactly one confirmation dialog is attached.
        final ConfirmDialog dialog = _get(ConfirmDialog.class);
        if (yes) {
            ConfirmDialogKt._fireConfirm(dialog);
        } else {
            ConfirmDialogKt._fireCancel(dialog);
        }
        // The browser closes it, and an auto-added dialog then leaves the UI.
        dialog.getElement().removeFromParent();
        // The text is still readable after detaching; detaching is what lets the next answer()
        // find a single dialog.
        return ConfirmDialogKt.getText(dialog);
    }

    /**
     * Clicks the first column of the row, which selects it and loads it into the details form.
     */
    private void clickRow(final Grid<?> grid, final int row) {
        GridKt._clickItem(grid, row, grid.getColumns().get(0));
    }

    /** The component a component column shows for a row, made by the column's own renderer. */
    @SuppressWarnings("unchecked")
    private <C extends Component> C cell(final Grid<?> grid, final int column, final Object item) {
        // The column's renderer builds a new component on every call, so its value shows the
        // item's current state, and a value set on it reaches the listeners the renderer attaches.
        return (C) ((ComponentRenderer<?, Object>) grid.getColumns().get(column).getRenderer()).createComponent(item);
    }

    /** The permissions tree's row of the secured object, all rows expanded. */
    private Object securedObjectRow(final TreeGrid<Object> tree, final String name) {
        // Expanding matters because _size and _get only count visible rows, and secured objects
        // may sit under collapsed parents.
        GridKt._expandAll(tree);
        // A row is matched by the trimmed text of its first-column component; get() throws if no
        // row has that name.
        return IntStream.range(0, GridKt._size(tree)).mapToObj(i -> GridKt._get(tree, i))
                .filter(each -> this.cell(tree, 0, each).getElement().getTextRecursively().trim().equals(name)).findFirst().get();
    }

    /**
     * Text fields of the details form in their order; for languages this is name, language code,
     * country code.
     */
    private List<TextField> fields() {
        return _find(_get(CrudDetailsLayout.class), TextField.class);
    }

    @Test
    void languagesAreListedAddedEditedAndDeleted() {
        this.login("admin");
        final Grid<Language> table = this.open("table.languages");
        assertEquals(List.of("Català", "Español", "English"), this.column(table, "name"));
        assertEquals(List.of("ca", "es", "en"), this.column(table, "languageCode"));
        assertEquals(List.of("ES", "ES", "GB"), this.column(table, "countryCode"));
        // The default column shows an icon only for Català, row 0, and not for Español, row 1.
        assertEquals(List.of(true, false), IntStream.range(0, 2).mapToObj(i -> !_find(GridKt._getCellComponent(table, i, "default"), Icon.class).isEmpty()).toList());
        assertFalse(_find(GridKt._getCellComponent(table, 1, "active"), Icon.class).isEmpty());

        this.click("action.add");
        // Add opens the form with all three fields empty.
        assertEquals(List.of("", "", ""), this.fields().stream().map(TextField::getValue).toList());
        // The field list is looked up again for each index: i = 1 sets "fr" as the language code.
        IntStream.range(0, 3).forEach(i -> _setValue(this.fields().get(i), List.of("Français", "fr", "FR").get(i)));
        this.click("action.save");
        expectNotifications(this.msg("info.action.saved.entity"));
        // The new language is shown as the last row.
        assertEquals(List.of("Català", "Español", "English", "Français"), this.column(table, "name"));

        this.clickRow(table, 1);
        assertEquals("Español", this.fields().get(0).getValue());
        _setValue(this.fields().get(0), "Castellano");
        this.click("action.save");
        expectNotifications(this.msg("info.action.saved.entity"));
        // The edit is shown in place, in row 1, not as a new row.
        assertEquals("Castellano", GridKt._getFormatted(table, 1, "name"));

        // With nothing selected, delete only warns and opens no dialog.
        table.deselectAll();
        this.click("action.delete");
        expectNotifications(this.msg("warning.selection.empty"));
        // Rows 1 and 3 are Castellano and Français after the steps above.
        table.select(GridKt._get(table, 1));
        table.select(GridKt._get(table, 3));
        this.click("action.delete");
        // The delete message is formatted with the number of selected rows, here 2, and "yes"
        // deletes both.
        assertEquals(String.format(this.msg("dialog.delete.message"), 2), this.answer(true));
        assertEquals(List.of("Català", "English"), this.column(table, "name"));
    }

    @Test
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    void aFailedSaveKeepsTheFormAsTyped() {
        // A name too long for its column: nothing is stored, so no transaction is needed.
        this.login("admin");
        // The overlong name makes the save fail; the test checks that the form keeps every typed
        // value and the grid does not grow.
        final Grid<?> table = this.open("table.languages");
        this.click("action.add");
        // 300 characters for the name, two each for the codes.
        final List<String> typed = List.of("x".repeat(300), "xx", "XX");
        IntStream.range(0, 3).forEach(i -> _setValue(this.fields().get(i), typed.get(i)));
        this.click("action.save");
        assertEquals(typed, this.fields().stream().map(TextField::getValue).toList());
        // Still the three original languages.
        assertEquals(3, GridKt._size(table));
    }

    @Test
    void formsGuardRequiredFieldsAndUnsavedChangesAndMaximizeAndSearch() {
        this.login("admin");
        final Grid<?> table = this.open("table.languages");
        final CrudTableLayout<?, ?, ?> tableLayout = _get(CrudTableLayout.class);
        // The languages screen has no search panel, so no search button.
        assertTrue(_find(Button.class, spec -> spec.withText(this.msg("action.search"))).isEmpty());

        // Name left empty: refused with a message, and the name field gets the focus.
        this.click("action.add");
        // Only fields 1 and 2, language and country code, are filled; the name at index 0 stays
        // empty.
        _setValue(this.fields().get(1), "de");
        _setValue(this.fields().get(2), "DE");
        final TextField name = this.fields().get(0);
        final Button save = _get(Button.class, spec -> spec.withText(this.msg("action.save")));
        // No lookup between click and check: each lookup runs a client round trip, which sends
        // the focus call away.
        _click(save);
        // Runs the work queued for the client response, so a focus call requested during the save
        // shows up among the pending JavaScript invocations.
        UI.getCurrent().getInternals().getStateTree().runExecutionsBeforeClientResponse();
        // A pending invocation owned by the name field's node whose expression contains "focus"
        // means the field was asked to take the focus.
        assertTrue(UI.getCurrent().getInternals().dumpPendingJavaScriptInvocations().stream()
                .anyMatch(each -> each.getOwner() == name.getElement().getNode() && each.getInvocation().getExpression().contains("focus")));
        expectNotifications(this.msg("validation.error"));
        // Nothing was saved: still three rows.
        assertEquals(3, GridKt._size(table));

        // Unsaved changes: closing or another row asks first; "no" keeps the form as it is.
        this.click("action.cancel");
        // The typed codes count as unsaved, so cancel asks first; "yes" closes the form.
        assertEquals(this.msg("dialog.areyousure.close"), this.answer(true));
        assertFalse(tableLayout.isDetailsVisible());
        this.clickRow(table, 1);
        _setValue(this.fields().get(0), "Castellano");
        this.clickRow(table, 2);
        // Answering "no" to switching rows keeps the form on Español with the unsaved name.
        this.answer(false);
        assertEquals("Castellano", this.fields().get(0).getValue());
        this.clickRow(table, 2);
        assertEquals(this.msg("dialog.areyousure.close"), this.answer(true));
        // After "yes" the form shows row 2, English, and the unsaved Castellano is dropped.
        assertEquals("English", this.fields().get(0).getValue());

        // Maximize hides the toolbar and the grid; restore brings them back beside the form.
        final CrudDetailsLayout<?> details = _get(CrudDetailsLayout.class);
        // Each click on the same button toggles between maximized and restored.
        _click(details.getMaximizeRestoreButton());
        assertFalse(tableLayout.isTableVisible() || tableLayout.isToolbarVisible());
        _click(details.getMaximizeRestoreButton());
        // Restoring shows the grid, the toolbar and the still open form together.
        assertTrue(tableLayout.isTableVisible() && tableLayout.isToolbarVisible() && tableLayout.isDetailsVisible());

        // The binary resources definition has a search panel: it opens, applies and closes.
        final Grid<?> resources = this.open("table.binaryResource");
        // Row count before filtering, to compare after the search is closed.
        final int all = GridKt._size(resources);
        this.click("action.search");
        final CrudSearchLayout<?> search = _get(CrudSearchLayout.class);
        _setValue(_find(search, TextField.class).get(0), "no such file");
        this.click("action.apply");
        // No resource matches the filter, so the grid is empty.
        assertEquals(0, GridKt._size(resources));
        this.click("action.close");
        assertFalse(search.isVisible());
        // Closing the panel drops the filter and brings every row back.
        assertEquals(all, GridKt._size(resources));
    }

    @Test
    void messagesAreListedByKeyAndEditedInEveryLanguage() {
        this.login("admin");
        final Grid<?> table = this.open("table.localizedMessages");
        final List<String> keys = this.column(table, "key");
        // Keys are shown in ascending order.
        assertEquals(keys.stream().sorted().toList(), keys);
        final int addRow = keys.indexOf("action.add");
        // The value column shows the message in the language the UI is using.
        assertEquals(this.msg("action.add"), GridKt._getFormatted(table, addRow, "value"));

        this.clickRow(table, addRow);
        final LocalizedTextField value = _get(LocalizedTextField.class);
        // Its grid's width is relative, so the field must fill its place to be seen at all.
        assertEquals("100%", value.getWidth());
        // The localized field holds a grid with one row per language; column 1 renders the text
        // field for that language.
        final Grid<?> languages = _get(value, Grid.class);
        final List<String> texts = List.of("Afegir nou", "Añadir nuevo", "Add new");
        // Rows are taken in the order Catalan, Spanish, English, matching the texts list.
        IntStream.range(0, 3).forEach(i -> _setValue(this.<TextField>cell(languages, 1, GridKt._get(languages, i)), texts.get(i)));
        // The browser tells the custom field that one of its inputs changed.
        BasicUtilsKt._fireDomEvent(value, "change");
        this.click("action.save");

        // Reads the stored message back to check that every language was saved.
        final LocalizedString saved = this.localizedMessageRepository.findByKey("action.add").getValue();
        assertEquals(texts, List.of(saved.get("ca"), saved.get("es"), saved.get("en")));
        // The grid now shows the Catalan text, the language the UI is in.
        assertEquals("Afegir nou", GridKt._getFormatted(table, addRow, "value"));
        this.open("table.languages");
        // The new label also reaches the add button on another screen, so the change takes effect
        // without a restart.
        _get(Button.class, spec -> spec.withText("Afegir nou"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void permissionsScreenTakesReadOfLanguagesFromTheUserMenu() {
        this.login("admin");
        this.click("permissions.title");
        // Selects the role whose permissions the tree shows.
        ComboBoxKt.selectByLabel(_get(ComboBox.class), "user");
        final TreeGrid<Object> tree = _get(TreeGrid.class);
        final Object language = this.securedObjectRow(tree, "language");
        // The language row's first cell holds an icon as well as its name.
        assertFalse(_find(this.cell(tree, 0, language), Icon.class).isEmpty());
        final Checkbox read = this.cell(tree, 1, language);
        assertTrue(read.getValue());
        // Unchecking read takes that right from role "user" as soon as the value changes; there is
        // no save step.
        _setValue(read, false);

        this.login("user");
        // The user's menu is the admin's list without the languages entry.
        assertEquals(List.of(this.msg("table.notification"), this.msg("table.localizedMessages"), this.msg("table.binaryResource"), this.msg("permissions.title")),
                _find(LeftClickableItem.class).stream().map(Button::getText).toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void permissionsScreenGrantsARoleWithoutAclsItsFirstOne() {
        // A role with no ACLs at all, saved inside the test transaction.
        final Role editor = new Role();
        editor.setRolename("editor");
        this.roleRepository.save(editor);
        this.login("admin");
        this.click("permissions.title");
        ComboBoxKt.selectByLabel(_get(ComboBox.class), "editor");
        final TreeGrid<Object> tree = _get(TreeGrid.class);
        final Checkbox read = this.cell(tree, 1, this.securedObjectRow(tree, "language"));
        // Without any ACL, read starts unchecked.
        assertFalse(read.getValue());
        _setValue(read, true);

        // Exactly one readable ACL now exists for the new role, and it is on language.
        assertEquals(List.of("language"), this.aclRepository.findAll().stream().filter(acl -> editor.getId().equals(acl.getRole().getId()) && acl.canRead())
                .map(acl -> acl.getSecuredObject().getName()).toList());
    }

    @Test
    void permissionsTabTakesWriteAndTheUserSeesTheObjectReadOnly() {
        // Turns on per-object permissions, which adds the permissions tab to the details form;
        // tearDown turns it off again.
        ReflectionTestUtils.setField(this.securityService, "permissionEnabled", true);
        this.login("admin");
        final Grid<?> table = this.open("table.languages");
        this.clickRow(table, 1);
        // The tabs belong to the details form of the selected row, Español.
        final Tabs tabs = _get(_get(CrudDetailsLayout.class), Tabs.class);
        final Tab permissionsTab = _get(tabs, Tab.class, spec -> spec.withLabel(this.msg("form.permissions")));
        tabs.setSelectedTab(permissionsTab);
        final Grid<?> acls = _get(_get(CrudPermissionsLayout.class), Grid.class);
        // Español starts with a single ACL row.
        assertEquals(1, GridKt._size(acls));
        // Read only: the new ACL of role "user" grants no write.
        _setValue(this.<Checkbox>cell(acls, 1, GridKt._get(acls, 0)), true);
        // Another row refreshes the open tab: English has no ACL yet.
        this.clickRow(table, 2);
        // The open tab now lists English's ACLs; the checkbox in row 0 is unchecked.
        assertFalse(this.<Checkbox>cell(acls, 1, GridKt._get(acls, 0)).getValue());

        // A new session for "user", which now has the read-only ACL on Español.
        this.login("user");
        final Grid<?> userTable = this.open("table.languages");
        this.clickRow(userTable, 1);
        // For Español every field is read-only, there is no save button and the form has no tabs.
        assertTrue(this.fields().stream().allMatch(TextField::isReadOnly));
        assertTrue(_find(Button.class, spec -> spec.withText(this.msg("action.save"))).isEmpty());
        assertTrue(_find(_get(CrudDetailsLayout.class), Tab.class).isEmpty());
        this.clickRow(userTable, 2);
        // English has no ACL, so the user may edit it and the save button is back.
        assertFalse(this.fields().get(0).isReadOnly());
        _get(Button.class, spec -> spec.withText(this.msg("action.save")));
    }

}
