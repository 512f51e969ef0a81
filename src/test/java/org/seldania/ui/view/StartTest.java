/*
 * Tests the entry to the application in a mock Vaadin UI built from the auto-discovered routes,
 * with no user logged in at first. Each test works through the login page, as a user would, or
 * attaches a login view directly. The request factory reports the Spring Security authentication
 * as the request's user, so views see whoever is logged in at that moment. There is no transaction
 * here, and the security context is cleared before and after each test.
 */
package org.seldania.ui.view;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static com.github.mvysny.kaributesting.v10.NotificationsKt.expectNotifications;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.github.appreciated.app.layout.component.menu.left.items.LeftClickableItem;
import com.github.mvysny.fakeservlet.FakeRequest;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.details.Details;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextField;

import java.security.Principal;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.seldania.services.impl.LocalizedMessageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The start as a user meets it: the login page, the main layout with its menu, and logout.
 */
@SpringBootTest
class StartTest {

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private LocalizedMessageService messageSource;

    @BeforeEach
    void setUp() {
        SecurityContextHolder.clearContext();
        // As Spring Security's request wrapper does, the request's user is the authenticated one.
        MockVaadin.setMockRequestFactory(session -> new FakeRequest(session) {
            @Override
            public Principal getUserPrincipal() {
                return SecurityContextHolder.getContext().getAuthentication();
            }
        });
        // Built after the request factory is set, so the session's requests use it.
        MockVaadin.setup(UI::new, new MockSpringServlet(new Routes().autoDiscoverViews("org.seldania"),
                this.applicationContext, UI::new));
    }

    @AfterEach
    void tearDown() {
        MockVaadin.tearDown();
        SecurityContextHolder.clearContext();
    }

    private void typeAndLogin(final String username, final String password) {
        // The login page has exactly one text field and one password field; _get fails otherwise.
        _setValue(_get(TextField.class), username);
        _setValue(_get(PasswordField.class), password);
        _click(_get(Button.class, spec -> spec.withText(this.messageSource.getMessage("action.login"))));
    }

    @Test
    void wrongPasswordOrEmptyUserNameIsRefusedOnTheLoginPage() {
        // With no user, the root route shows the login view.
        UI.getCurrent().navigate("");
        _get(BackofficeLoginView.class);

        this.typeAndLogin("admin", "wrong");
        // A wrong password and an empty user name both give the same message.
        expectNotifications("Usuari o password incorrectes");
        this.typeAndLogin("", "admin");
        expectNotifications("Usuari o password incorrectes");

        _get(BackofficeLoginView.class);
        // A refused login stores no authentication.
        assertNull(SecurityContextHolder.getContext().getAuthentication());
    }

    @Test
    void adminOpensTheMainLayoutItsMenuScreensAndLogsOut() {
        UI.getCurrent().navigate(AbstractLoginView.NAME);
        this.typeAndLogin("admin", "admin");

        _get(MainView.class);
        // The logged-in user's name is shown.
        _get(Span.class, spec -> spec.withText("admin"));
        _get(Span.class, spec -> spec.withText(this.messageSource.getMessage("menu.group.CONFIGURATION")));
        final Details configuration = _get(Details.class);
        // The configuration group lists these five screens in this order.
        assertEquals(List.of(this.messageSource.getMessage("table.notification"), this.messageSource.getMessage("table.languages"),
                this.messageSource.getMessage("table.localizedMessages"), this.messageSource.getMessage("table.binaryResource"),
                this.messageSource.getMessage("permissions.title")),
                _find(configuration, LeftClickableItem.class).stream().map(Button::getText).toList());

        _click(_get(LeftClickableItem.class, spec -> spec.withText(this.messageSource.getMessage("table.languages"))));
        // The opened screen's heading is the languages title.
        assertEquals(this.messageSource.getMessage("table.languages"), _get(H3.class).getText());

        final String logout = this.messageSource.getMessage("action.logout");
        // The logout button is found by its title property, not by its text.
        _click(_find(Button.class).stream().filter(each -> logout.equals(each.getElement().getProperty("title"))).findFirst().get());
        assertNull(SecurityContextHolder.getContext().getAuthentication());
        // After logout, the root route shows the login view again.
        UI.getCurrent().navigate("");
        _get(BackofficeLoginView.class);
    }

    @Test
    void defaultCredentialsLogInWhenTheLoginPageOpens() {
        // Created as a bean so its dependencies are injected; the default credentials are set
        // before it is attached.
        final BackofficeLoginView loginView = this.applicationContext.getAutowireCapableBeanFactory().createBean(BackofficeLoginView.class);
        ReflectionTestUtils.setField(loginView, "defaultUsername", "admin");
        ReflectionTestUtils.setField(loginView, "defaultPassword", "admin");
        // Nothing else happens before the check, so attaching the view must already log in.
        UI.getCurrent().add(loginView);

        assertNotNull(SecurityContextHolder.getContext().getAuthentication());
        UI.getCurrent().navigate("");
        _get(MainView.class);
    }

}
