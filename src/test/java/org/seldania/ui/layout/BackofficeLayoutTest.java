/*
 * Checks the menu and the languages grid as the seeded non-admin "user", against the Spring
 * context with Karibu's mocked Vaadin UI. setUp starts a mocked servlet and logs in; tearDown
 * clears both. @Transactional rolls back the permission change made by the menu test.
 */
package org.seldania.ui.layout;

import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.appreciated.app.layout.component.menu.left.items.LeftClickableItem;
import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridSortOrder;
import com.vaadin.flow.data.provider.SortDirection;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.seldania.model.entity.Language;
import org.seldania.model.enums.SecuredObjectType;
import org.seldania.model.repository.AclRepository;
import org.seldania.model.repository.SecuredObjectRepository;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.ui.view.MainRouterLayout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.annotation.Transactional;

/**
 * The menu and a grid screen, built by the first commit's MainRouterLayout and ContentLayout for
 * the seeded non-admin user. Changes to the data are rolled back after each test.
 */
@SpringBootTest
@Transactional
class BackofficeLayoutTest {

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private BackofficeApplicationDef backofficeApplicationDef;

    @Autowired
    private SecuredObjectRepository securedObjectRepository;

    @Autowired
    private AclRepository aclRepository;

    @Autowired
    private LocalizedMessageService messageSource;

    @BeforeEach
    void setUp() {
        MockVaadin.setup(UI::new, new MockSpringServlet(new Routes(), this.applicationContext, UI::new));
        // A non-admin name, so the menu is filtered by the read permissions of that user's access
        // entries.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("user", null, List.of()));
    }

    @AfterEach
    void tearDown() {
        SecurityContextHolder.clearContext();
        MockVaadin.tearDown();
    }

    @Test
    void menuShowsTheReadableEntriesOfEachGroupInOrder() {
        // Removes read permission from every access entry of the binaryResource menu item, so that
        // item must drop out of the menu; the change is rolled back with the transaction.
        this.aclRepository.findBySecuredObject(this.securedObjectRepository.findBySecuredObjectTypeAndName(SecuredObjectType.MENU, "binaryResource"))
                .forEach(acl -> acl.setReadPermission(false));

        // The menu is built straight from the router layout bean, without navigating anywhere.
        final Component[] menuGroups = this.applicationContext.getBean(MainRouterLayout.class).createMenuComponents();

        // One group. Notifications, declared by two definitions, shows once; it has no order, so
        // it comes before languages (3), messages (4) and permissions; binary resources (5) are left out.
        assertEquals(1, menuGroups.length);
        assertEquals(List.of(this.messageSource.getMessage("table.notification"), this.messageSource.getMessage("table.languages"),
                this.messageSource.getMessage("table.localizedMessages"), this.messageSource.getMessage("permissions.title")),
                _find(menuGroups[0], LeftClickableItem.class).stream().map(Button::getText).toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void languagesTableListsTheSeededLanguagesSortedAndCounted() {
        final ContentLayout contentLayout = this.applicationContext.getBean(ContentLayout.class);
        UI.getCurrent().add(contentLayout);
        // The languages screen comes from the application's own definition rather than one built
        // in the test.
        contentLayout.openView(this.backofficeApplicationDef.getCrudLayoutDef(Language.class));
        final Grid<Language> table = _get(contentLayout, Grid.class);

        // Sorting by the name column ascending gives a fixed order to compare against.
        table.sort(List.of(new GridSortOrder<>(table.getColumnByKey("name"), SortDirection.ASCENDING)));

        // Only the three seeded languages exist, and sorted by name they read Català, English,
        // Español.
        assertEquals(3, GridKt._size(table));
        assertEquals(List.of("Català", "English", "Español"), IntStream.range(0, 3).mapToObj(i -> GridKt._get(table, i).getName()).toList());
    }

}
