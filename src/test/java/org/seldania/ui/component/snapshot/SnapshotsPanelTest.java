/*
 * Tests how entity versions are recorded and shown, against the full Spring context with Karibu's
 * mocked Vaadin UI and an authenticated "admin". The tests save entities through the language
 * screen built in languageLayoutDef, through CrudServices or inside inRequest, then read the
 * versions back from SnapshotComparerService or from the grids of SnapshotsPanel and
 * SnapshotComparerView. The class is not transactional, so saves are committed: tearDown deletes
 * every language except the three seeded codes, and the second test deletes its own user, role and
 * message. A version carries a username only when the save runs inside inRequest or while
 * snapshotInfo holds one.
 */
package org.seldania.ui.component.snapshot;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.vaadin.componentfactory.ToggleButton;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.treegrid.TreeGrid;
import com.vaadin.flow.data.provider.hierarchy.HierarchicalQuery;
import com.vaadin.flow.data.renderer.ComponentRenderer;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.metamodel.Type;

import java.util.List;
import java.util.function.Function;
import java.util.stream.IntStream;

import org.hibernate.envers.Audited;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedMessage;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.entity.Model;
import org.seldania.model.entity.Role;
import org.seldania.model.entity.User;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.model.snapshot.Snapshot;
import org.seldania.model.snapshot.SnapshotComparison.Result;
import org.seldania.model.snapshot.SnapshotComparisonAttribute;
import org.seldania.model.snapshot.SnapshotInfo;
import org.seldania.model.snapshot.SnapshotVersion;
import org.seldania.model.view.BinaryResourceTableView;
import org.seldania.services.SnapshotComparerService;
import org.seldania.services.impl.CrudServices;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.session.SessionContext;
import org.seldania.ui.config.SnapshotFilter;
import org.seldania.ui.layout.ContentLayout;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.seldania.ui.layout.details.LanguageDetailsLayout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Issue 8, as the seeded admin: versions recorded in requests through SnapshotFilter, the versions
 * tab of a language screen whose definition (the application's part, built here) adds
 * SnapshotsPanel, and its refresh by push when the language is saved again.
 */
@SpringBootTest
class SnapshotsPanelTest {

    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private CrudServices crudServices;
    /**
     * The bean that stamps versions with a username; the second test sets and clears it directly,
     * and inRequest hands this same bean to the filter.
     */
    @Autowired
    private SnapshotInfo snapshotInfo;
    @Autowired
    private SessionContext sessionContext;
    @Autowired
    private SnapshotComparerService comparerService;
    @Autowired
    private LocalizedMessageService messageSource;
    @Autowired
    private LanguageRepository languageRepository;
    /**
     * Used only to read the JPA metamodel when checking which entities are audited.
     */
    @PersistenceContext
    private EntityManager entityManager;

    /**
     * A language screen with a single name column, LanguageDetailsLayout for editing and
     * SnapshotsPanel plugged into a vertical table layout; openVersionsTab selects its second tab
     * to reach the panel.
     */
    private final CrudLayoutDef<Language, Language> languageLayoutDef = CrudLayoutDef.<Language, Language>builderEntity().setId("language")
            .setNameSupplier(() -> "Languages")
            .modelGridDef().setEntityClass(Language.class)
                .columnDef().setId("name").setCaptionSupplier(() -> "Name").setValueProvider(Language::getName).end()
                .detailsLayoutClass(LanguageDetailsLayout.class)
            .end()
            .tableLayoutVerticalConfig()
            .pluggablePanel(SnapshotsPanel.class)
            .build();

    @BeforeEach
    void setUp() {
        // Drops any authentication left by an earlier test before the mocked servlet starts.
        SecurityContextHolder.clearContext();
        // The empty Routes means nothing is navigated to; each test adds its layouts to the
        // current UI by hand.
        MockVaadin.setup(UI::new, new MockSpringServlet(new Routes(), this.applicationContext, UI::new));
        // "admin" is the username the versions are expected to carry.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", null, List.of()));
    }

    @AfterEach
    void tearDown() {
        // The languages made here are committed: the other tests count the seeded ones.
        this.crudServices.delete(this.languageRepository.findAll().stream().filter(language -> !List.of("ca", "es", "en").contains(language.getLanguageCode())).toList());
        SecurityContextHolder.clearContext();
        MockVaadin.tearDown();
    }

    @Test
    void savingInTheScreenRecordsVersionsWithActionUserAndTime() throws Exception {
        // A null id opens the list with no language selected, so the add button can create one.
        final ContentLayout contentLayout = this.openView(null);
        // Each request is a separate filtered save, so the first yields the CREATED version and
        // the second the MODIFIED one.
        this.inRequest(() -> {
            _click(_get(Button.class, spec -> spec.withText(this.messageSource.getMessage("action.add"))));
            this.setName("Deutsch");
            _find(contentLayout, TextField.class).get(1).setValue("de");
            _find(contentLayout, TextField.class).get(2).setValue("DE");
            this.save();
        });
        this.inRequest(() -> {
            this.setName("Alemany");
            this.save();
        });
        // The details layout still holds the saved language, which now has an id.
        final Language language = _get(LanguageDetailsLayout.class).getTargetObject();
        // Deleting inside a request as well gives the DELETED version a username.
        this.inRequest(() -> this.crudServices.delete(List.of(language), Language.class));

        final List<SnapshotVersion> versions = this.comparerService.getVersions(Language.class, language.getId());
        // Versions come back newest first.
        assertEquals(List.of(SnapshotVersion.Action.DELETED, SnapshotVersion.Action.MODIFIED, SnapshotVersion.Action.CREATED), versions.stream().map(SnapshotVersion::getAction).toList());
        versions.forEach(version -> assertEquals("admin", version.getSnapshot().getUsername()));
        versions.forEach(version -> assertNotNull(version.getSnapshot().getTimestamp()));
        // The filter forgets the user once its request is over.
        assertNull(this.comparerService.getVersions(Language.class, this.save("Dansk", "da").getId()).get(0).getSnapshot().getUsername());
        // Every entity but the revision itself and the read-only view is versioned.
        assertEquals(List.of(), this.entityManager.getMetamodel().getEntities().stream().map(Type::getJavaType)
                .filter(type -> type.getName().startsWith("org.seldania.model") && type != Snapshot.class && type != BinaryResourceTableView.class && !type.isAnnotationPresent(Audited.class)).toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void versionsTabListsNewestFirstAndComparesWithTheChosenVersion() {
        // No filter runs here, so the user is set directly; the clear below keeps later saves in
        // this test from being stamped.
        this.snapshotInfo.setConnectedUsername("admin");
        // Two saves give version 0 (created, "Deutsch") and version 1 (modified, "Alemany").
        final Language language = this.save("Deutsch", "de");
        language.setName("Alemany");
        this.crudServices.save(language);
        this.snapshotInfo.clear();
        // The first grid in the panel is the list of versions.
        final Grid<SnapshotVersion> versions = _find(this.openVersionsTab(language.getId()), Grid.class).get(0);
        // The first four formatted cells of a row are the version number, user, action and time.
        final Function<Integer, List<String>> row = index -> GridKt._getFormattedRow(versions, index).subList(0, 4);
        // The expected time is formatted from the newest version with the view's own formatter, so
        // the check does not depend on the clock.
        final String time = SnapshotComparerView.DATE_TIME_FORMATTER.format(GridKt._get(versions, 0).getSnapshot().getTimestamp());
        assertEquals(List.of("1", "admin", this.messageSource.getMessage("snapshots.version.action.modified"), time), row.apply(0));
        // The older row is checked on its first three cells only, leaving out its time.
        assertEquals(List.of("0", "admin", this.messageSource.getMessage("snapshots.version.action.created")), row.apply(1).subList(0, 3));
        // Before a choice the current language equals its latest version.
        final TreeGrid<SnapshotComparisonAttribute<?>> tree = _get(TreeGrid.class);
        // With no version chosen, every row's result collapses to the single value EQUAL.
        assertEquals(List.of(Result.EQUAL), this.rows(tree).stream().map(SnapshotComparisonAttribute::getResult).distinct().toList());

        // Row 1 is version 0, so the comparison puts the old name in cell 1 and the current one in
        // cell 2.
        this.compareWith(versions, 1);
        assertEquals(List.of("Deutsch", "Alemany"), GridKt._getFormattedRow(tree, this.indexOf(tree, "language.name")).subList(1, 3));
        // A page of the grid holds its own rows alone.
        assertEquals(this.rows(tree).subList(1, 3), tree.getDataProvider().fetch(new HierarchicalQuery<>(1, 2, List.of(), null, null, null)).toList());
        // Switching off the equal filter leaves only the attributes that differ between the two
        // versions.
        _get(ToggleButton.class, spec -> spec.withLabel(this.messageSource.getMessage("snapshots.filter.equal"))).setValue(false);
        assertEquals(List.of("language.name", "language.version"), this.rows(tree).stream().map(SnapshotComparisonAttribute::getName).toList());
        // The legend's divs sit under one parent, and the class of each one's first child must
        // follow this order.
        assertEquals(List.of("attribute-equal", "attribute-modified", "attribute-new", "attribute-erased"),
                _find(_get(Div.class, spec -> spec.withText(this.messageSource.getMessage("snapshots.comparer.legend.equal"))).getParent().get(), Div.class).stream()
                        .map(legend -> legend.getChildren().findFirst().get().getClassName()).toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void collectionModelAndLocalizedAttributesExpandIntoTheirChildren() {
        // Two seeded languages serve as the user's language before and after the change.
        final List<Language> languages = this.languageRepository.findAll();
        User user = new User();
        user.setUsername("snapshots");
        user.setLanguage(languages.get(0));
        // A role of its own: Envers finds no past state of the seeded ones.
        final Role role = new Role();
        role.setRolename("snapshots");
        // The role is saved first so that the user refers to a stored role.
        user.getRoles().add(this.crudServices.save(role));
        user = this.crudServices.save(user);
        // The second save changes the language and drops every role, so comparing with the oldest
        // version shows the role as erased.
        user.setLanguage(languages.get(1));
        user.getRoles().clear();
        user = this.crudServices.save(user);
        // The localized value for "ca" goes from "u" to "dos" across two saves.
        LocalizedMessage message = new LocalizedMessage();
        message.setKey("snapshots.test");
        message.setValue(new LocalizedString());
        message.getValue().set("ca", "u");
        message = this.crudServices.save(message);
        message.getValue().set("ca", "dos");
        message = this.crudServices.save(message);

        // The comparer is set up against the oldest version of the user.
        final TreeGrid<SnapshotComparisonAttribute<?>> userTree = this.comparer(User.class, user.getId());
        // Expanding one level shows each attribute's direct children.
        GridKt._expandAll(userTree, 1);
        // The row just after user.roles is its first child, the removed role.
        assertEquals(Result.ERASED, GridKt._get(userTree, this.indexOf(userTree, "user.roles") + 1).getResult());
        // The related language expands into its own attributes, the first being language.active.
        assertEquals("language.active", GridKt._get(userTree, this.indexOf(userTree, "user.language") + 1).getName());
        final TreeGrid<SnapshotComparisonAttribute<?>> messageTree = this.comparer(LocalizedMessage.class, message.getId());
        GridKt._expandAll(messageTree, 1);
        // A localized child row reads key, old value, new value.
        assertEquals(List.of("ca", "u", "dos"), GridKt._getFormattedRow(messageTree, this.indexOf(messageTree, "localizedmessage.value") + 1));
        // Nothing rolls these rows back and tearDown deletes only languages, so the test removes
        // them itself.
        this.crudServices.delete(List.of(user, role, message));
    }

    @Test
    void savingAgainAddsTheNewVersionToTheOpenTabThroughPush() {
        // Saved before any screen is open, so the tab starts with one version.
        final Language language = this.save("Deutsch", "de");
        // This panel belongs to the first UI, which is torn down and replaced just after.
        final SnapshotsPanel<?> closed = this.openVersionsTab(language.getId());
        MockVaadin.tearDown();
        this.setUp();
        // The panel under test lives in the fresh UI.
        final Grid<?> versions = _find(this.openVersionsTab(language.getId()), Grid.class).get(0);
        language.setName("Alemany");
        // The save runs outside the UI's lock, so the refresh of the open grid is only queued.
        this.crudServices.save(language);
        // The refresh waits for the UI's lock, as a push does.
        assertEquals(1, GridKt._size(versions));
        // Running the queued UI tasks applies the refresh, and the grid shows the second version.
        MockVaadin.runUIQueue();
        assertEquals(2, GridKt._size(versions));
        // A panel whose UI is gone is left alone.
        assertDoesNotThrow(closed::refreshVersionsGrid);
    }

    // SnapshotFilter as it wraps a request, with snapshots.enabled (the shared context has it off).
    private void inRequest(final Runnable action) throws Exception {
        // The filter is built by hand rather than taken from the context, so its two dependencies
        // are set by reflection to this test's beans.
        final SnapshotFilter filter = new SnapshotFilter();
        ReflectionTestUtils.setField(filter, "sessionContext", this.sessionContext);
        ReflectionTestUtils.setField(filter, "snapshotInfo", this.snapshotInfo);
        // The action stands in for the rest of the chain, so it runs inside the filter's request
        // handling.
        filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), (request, response) -> action.run());
    }

    /**
     * A ContentLayout bean is added to the current UI; a null id opens the list, any other id
     * opens that language.
     */
    private ContentLayout openView(final Long id) {
        final ContentLayout contentLayout = this.applicationContext.getBean(ContentLayout.class);
        UI.getCurrent().add(contentLayout);
        if (id == null) {
            contentLayout.openView(this.languageLayoutDef);
        } else {
            contentLayout.openView(this.languageLayoutDef, id);
        }
        return contentLayout;
    }

    private SnapshotsPanel<?> openVersionsTab(final Long id) {
        this.openView(id);
        // Index 1 is the versions tab, after which the panel can be found.
        _get(Tabs.class).setSelectedIndex(1);
        return _get(SnapshotsPanel.class);
    }

    private void setName(final String name) {
        // The first text field of the details layout is the language name.
        _find(_get(LanguageDetailsLayout.class), TextField.class).get(0).setValue(name);
    }

    private void save() {
        // The save button is found by its localized caption.
        _click(_get(Button.class, spec -> spec.withText(this.messageSource.getMessage("action.save"))));
    }

    /**
     * Saves through CrudServices outside any filtered request, so the version gets a username only
     * if snapshotInfo holds one.
     */
    private Language save(final String name, final String code) {
        final Language language = new Language();
        language.setName(name);
        language.setLanguageCode(code);
        return this.crudServices.save(language);
    }

    // The comparer of the entity's versions, compared with its oldest one.
    @SuppressWarnings("unchecked")
    private TreeGrid<SnapshotComparisonAttribute<?>> comparer(final Class<? extends Model> modelClass, final Long id) {
        // The view is a bean added to the current UI and initialised with the entity class and id.
        final SnapshotComparerView view = this.applicationContext.getBean(SnapshotComparerView.class);
        UI.getCurrent().add(view);
        view.init(modelClass, id);
        final Grid<SnapshotVersion> versions = _find(view, Grid.class).get(0);
        // Versions are listed newest first, so the last row is the oldest.
        this.compareWith(versions, GridKt._size(versions) - 1);
        return _get(view, TreeGrid.class);
    }

    @SuppressWarnings("unchecked")
    private void compareWith(final Grid<SnapshotVersion> versions, final int index) {
        // Column 4 renders a button for each version; building that button for the chosen row and
        // clicking it starts the comparison as a user's click would.
        _click((Button) ((ComponentRenderer<?, SnapshotVersion>) versions.getColumns().get(4).getRenderer()).createComponent(GridKt._get(versions, index)));
    }

    private List<SnapshotComparisonAttribute<?>> rows(final TreeGrid<SnapshotComparisonAttribute<?>> tree) {
        // Reads the rows through Karibu in display order, so only rows currently shown are
        // included.
        return IntStream.range(0, GridKt._size(tree)).<SnapshotComparisonAttribute<?>>mapToObj(index -> GridKt._get(tree, index)).toList();
    }

    private int indexOf(final TreeGrid<SnapshotComparisonAttribute<?>> tree, final String name) {
        // List.indexOf gives -1 when no shown row has that attribute name.
        return this.rows(tree).stream().map(SnapshotComparisonAttribute::getName).toList().indexOf(name);
    }
}
