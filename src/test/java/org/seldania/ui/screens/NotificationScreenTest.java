/*
 * Tests the notifications screen without routing or login. setUp attaches the Spring ContentLayout
 * bean to a bare mock UI, opens the Notification CRUD view on it and keeps its table layout and
 * grid in fields for the helpers. The tests add and edit a notification through the details form,
 * and send a bulk notification through its dialog. Other tests may have stored notifications, so
 * titles are always compared as sorted lists built from the titles read before the test. The
 * class-level transaction rolls the new rows back.
 */
package org.seldania.ui.screens;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.NotificationsKt;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.datetimepicker.DateTimePicker;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.Query;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.notification.Notification;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.model.repository.UserRepository;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.notification.BulkNotification;
import org.seldania.ui.component.LocalizedTextArea;
import org.seldania.ui.component.LocalizedTextField;
import org.seldania.ui.layout.BackofficeApplicationDef;
import org.seldania.ui.layout.ContentLayout;
import org.seldania.ui.layout.notification.details.NotificationDetailsLayout;
import org.seldania.ui.layout.notification.dialog.NotificationsBulkInsertDialogLayout;
import org.seldania.ui.layout.notification.table.NotificationsTableLayout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.annotation.Transactional;

/**
 * The notifications screen: a notification added and edited in its form, and a bulk send.
 */
@SpringBootTest
@Transactional
class NotificationScreenTest {

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private BackofficeApplicationDef backofficeApplicationDef;

    @Autowired
    private LocalizedMessageService messageSource;

    @Autowired
    private LanguageRepository languageRepository;

    @Autowired
    private UserRepository userRepository;

    /**
     * The screen opened in setUp; click() searches only its toolbar.
     */
    private NotificationsTableLayout tableLayout;

    /**
     * The notifications grid of that screen, read by titles() and clicked in the edit step.
     */
    private Grid<Notification> grid;

    @BeforeEach
    @SuppressWarnings("unchecked")
    void setUp() {
        SecurityContextHolder.clearContext();
        // Empty Routes: nothing is navigated to, and the screen is attached by hand below.
        MockVaadin.setup(UI::new, new MockSpringServlet(new Routes(), this.applicationContext, UI::new));
        // Set after the mock UI exists, before the view opens, so the screen works as user
        // "admin".
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", null, List.of()));
        final ContentLayout contentLayout = this.applicationContext.getBean(ContentLayout.class);
        UI.getCurrent().add(contentLayout);
        // Opens the CRUD view that the application definition holds for Notification.
        contentLayout.openView(this.backofficeApplicationDef.getCrudLayoutDef(Notification.class));
        this.tableLayout = _get(NotificationsTableLayout.class);
        this.grid = (Grid<Notification>) this.tableLayout.getTable();
    }

    @AfterEach
    void tearDown() {
        SecurityContextHolder.clearContext();
        MockVaadin.tearDown();
    }

    private void click(final String key) {
        // Searching only the toolbar keeps a button with the same label elsewhere on the screen
        // from matching.
        _click(_get(this.tableLayout.getToolBar(), Button.class, spec -> spec.withText(this.messageSource.getMessage(key))));
    }

    // Read from the data provider: Karibu's row lookup would return the reselected instance read
    // before a save.
    private List<String> titles() {
        return this.grid.getDataProvider().fetch(new Query<>()).map(Notification::getTitle).sorted().toList();
    }

    // Other tests may have stored notifications, so rows are compared with those before.
    private static List<String> with(final List<String> titles, final String... added) {
        // with(["A"], "Hola") gives ["A", "Hola"]; duplicates are kept, so two new rows with the
        // same title can be expected.
        return Stream.concat(titles.stream(), Stream.of(added)).sorted().toList();
    }

    /**
     * inLanguages("Avís", "ca") gives a value with the Catalan entry only.
     */
    private static LocalizedString inLanguages(final String text, final String... codes) {
        final LocalizedString value = new LocalizedString();
        Stream.of(codes).forEach(code -> value.set(code, text));
        return value;
    }

    @Test
    void addAndEditInTheForm() {
        final List<String> before = this.titles();
        this.click("action.add");
        final NotificationDetailsLayout details = _get(NotificationDetailsLayout.class);
        // Text fields in form order: title, text, user, and a fourth one that must be read-only.
        final List<TextField> texts = _find(details, TextField.class);
        _setValue(texts.get(0), "Hola");
        _setValue(texts.get(1), "Bon dia");
        _setValue(texts.get(2), "user");
        final List<ComboBox> combos = _find(details, ComboBox.class);
        // Uses the stored default language as the notification's language.
        _setValue(combos.get(0), this.languageRepository.findByDefaultLanguageTrue());
        _setValue(combos.get(1), Notification.NotificationSystem.PUSH);
        // The date pickers and the fourth text field cannot be edited in the form.
        assertTrue(_find(details, DateTimePicker.class).stream().allMatch(DateTimePicker::isReadOnly) && texts.get(3).isReadOnly());
        _click(details.getOkButton());
        NotificationsKt.expectNotifications(this.messageSource.getMessage("info.action.saved.entity"));
        assertEquals(with(before, "Hola"), this.titles());

        _click(details.getCancelButton());
        // Finds the row by title in Karibu's row list and clicks its title column to load it into
        // the form.
        GridKt._clickItem(this.grid, GridKt._findAll(this.grid).stream().map(Notification::getTitle).toList().indexOf("Hola"), this.grid.getColumnByKey("notification.title"));
        // The form shows the stored text of the notification.
        assertEquals("Bon dia", texts.get(1).getValue());
        _setValue(texts.get(0), "Adéu");
        _click(details.getOkButton());
        NotificationsKt.expectNotifications(this.messageSource.getMessage("info.action.saved.entity"));
        // The edit replaces "Hola" rather than adding a row.
        assertEquals(with(before, "Adéu"), this.titles());
    }

    @Test
    @SuppressWarnings("unchecked")
    void bulkSendNeedsEveryFieldAndGoesToEveryUser() {
        final List<String> before = this.titles();
        // Number of stored users, as a string to match the result message's arguments.
        final String users = Integer.toString(this.userRepository.findAll().size());
        this.click("action.bulkInsert");
        final NotificationsBulkInsertDialogLayout dialogLayout = _get(NotificationsBulkInsertDialogLayout.class);
        final Button send = _get(dialogLayout, Button.class, spec -> spec.withText(this.messageSource.getMessage("action.save")));
        final List<ComboBox> combos = _find(dialogLayout, ComboBox.class);
        // Sending an empty dialog is refused with a validation message.
        _click(send);
        NotificationsKt.expectNotifications(this.messageSource.getMessage("validation.error"));

        // Title and text in one language only are refused too.
        _setValue(combos.get(0), BulkNotification.Recipient.ALL_USERS);
        _setValue(combos.get(1), Notification.NotificationSystem.EMAIL);
        _setValue(_get(dialogLayout, LocalizedTextField.class), inLanguages("Avís", "ca"));
        _setValue(_get(dialogLayout, LocalizedTextArea.class), inLanguages("Text", "ca"));
        _click(send);
        NotificationsKt.expectNotifications(this.messageSource.getMessage("validation.error"));

        _setValue(_get(dialogLayout, LocalizedTextField.class), inLanguages("Avís", "ca", "es", "en"));
        _setValue(_get(dialogLayout, LocalizedTextArea.class), inLanguages("Text", "ca", "es", "en"));
        _click(send);
        // The result message is expected with the user count twice and "0".
        NotificationsKt.expectNotifications(this.messageSource.getMessage("notification.bulk.result", users, users, "0"));
        // A successful send closes the dialog.
        assertEquals(List.of(), _find(EnhancedDialog.class));
        // Two new rows, both titled Avís, are expected.
        assertEquals(with(before, "Avís", "Avís"), this.titles());
    }
}
