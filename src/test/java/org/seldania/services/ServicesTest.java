/*
 * Integration tests for message lookup, permission checks, CRUD deletion and error reporting, and
 * binary resource search, run in the full Spring Boot context against the seed data. Login state
 * is shared through the static security context. The BeforeEach method empties it, so each test
 * begins with nobody logged in, and the login helper installs a username-only authentication after
 * resetting the session context. A test that changes a bean field restores it in a finally block,
 * because the context and its beans outlive each test's rollback.
 */
package org.seldania.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.seldania.model.BasicModel;
import org.seldania.model.entity.Acl;
import org.seldania.model.entity.BinaryResource;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedMessage;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.entity.SecuredObject;
import org.seldania.model.enums.Permission;
import org.seldania.model.enums.SecuredObjectType;
import org.seldania.model.exception.RepositoryForClassNotDefinedException;
import org.seldania.model.search.BinaryResourceSearchSpecification;
import org.seldania.model.repository.BinaryResourceRepository;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.model.repository.RepositoryManager;
import org.seldania.model.repository.RoleRepository;
import org.seldania.model.repository.UserRepository;
import org.seldania.services.exception.CrudException;
import org.seldania.services.impl.BinaryResourceService;
import org.seldania.services.impl.CrudServices;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.SecurityService;
import org.seldania.services.session.SessionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * The rules the screens rely on, against the seed data; each test is rolled back.
 */
@SpringBootTest
@Transactional
class ServicesTest {

    @Autowired
    private LocalizedMessageService messageService;
    @Autowired
    private SecurityService securityService;
    @Autowired
    private CrudServices crudServices;
    @Autowired
    private RepositoryManager repositoryManager;
    @Autowired
    private SessionContext sessionContext;
    @Autowired
    private LanguageRepository languageRepository;
    @Autowired
    private UserRepository userRepository;
    @Autowired
    private RoleRepository roleRepository;
    @Autowired
    private BinaryResourceService binaryResourceService;
    @Autowired
    private BinaryResourceRepository binaryResourceRepository;

    /**
     * Runs before every test; without it, an authentication left by an earlier test would turn the
     * nobody-logged-in assertions into checks on that user.
     */
    @BeforeEach
    void logout() {
        SecurityContextHolder.clearContext();
    }

    /**
     * The token carries the username as principal, null credentials and an empty authority list.
     */
    private void login(final String username) {
        // The reset comes first: in the messages test the user's language is changed before login,
        // and the English text seen afterwards depends on the session starting over for the new
        // user.
        this.sessionContext.reset();
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(username, null, List.of()));
    }

    @Test
    void messagesInTheSessionLanguageElseTheDefaultWithArgumentsAndPlaceholders() {
        // nobody logged in: the default language, Catalan
        assertEquals("Desar", this.messageService.getMessage("action.save"));
        // An unknown key does not throw; getMessage returns the key between exclamation marks,
        // which is the placeholder that setLabelId with a default avoids.
        assertEquals("!no.such.key!", this.messageService.getMessage("no.such.key"));
        // isMissing is the way to detect that case, rather than comparing the result with the
        // placeholder text.
        assertTrue(this.messageService.getLocalizedMessage("no.such.key").isMissing());
        // The three arguments fill the message's placeholders in order, giving 3 notifications, 2
        // sent and 1 error.
        assertEquals("Notificacions: 3, enviades: 2, errors: 1",
                this.messageService.getMessage("notification.bulk.result", new String[] {"3", "2", "1"}));
        // A null argument array is accepted, and the message comes back with nothing filled in.
        assertEquals("Vols recrear totes les imatges?", this.messageService.getMessage("dialog.recreate.message", (String[]) null));
        // The second argument is itself a message key: it resolves to Títol, which is then put
        // into the required-field message.
        assertEquals("El camp Títol és obligatori", this.messageService.getMessageForField("required.field", "notification.title"));

        // a user whose language is English; a text with no English falls back to Catalan
        this.userRepository.findByUsername("user").setLanguage(this.languageRepository.findAll().stream()
                .filter(each -> each.getLanguageCode().equals("en")).findFirst().get());
        // The message is saved with a Catalan text only, so the English user's lookup has to fall
        // back.
        final LocalizedMessage catalanOnly = new LocalizedMessage();
        catalanOnly.setKey("test.catalanOnly");
        catalanOnly.setValue(new LocalizedString());
        catalanOnly.getValue().set("ca", "Només en català");
        this.crudServices.save(catalanOnly);
        // Login comes after the language change, so the session for user starts from the English
        // setting.
        this.login("user");
        // The same key now comes back in English, while the Catalan-only key falls back to the
        // default language instead of returning the placeholder.
        assertEquals("Save", this.messageService.getMessage("action.save"));
        assertEquals("Només en català", this.messageService.getMessage("test.catalanOnly"));
    }

    /**
     * Checks admin against objects nobody defined, then user against seed ACLs, against the
     * default argument, against a new ACL, and against entity ACLs with the feature flag off and
     * on.
     */
    @Test
    void adminMayAllOthersAskTheirAclsElseTheDefault() {
        // nobody logged in: the default
        assertFalse(this.securityService.hasReadPermission(SecuredObjectType.MENU, "language", false));

        // Admin is granted reading an unknown menu item although the default passed is false, and
        // is also granted the Language class.
        this.login("admin");
        assertTrue(this.securityService.hasReadPermission(SecuredObjectType.MENU, "unknown", false));
        assertTrue(this.securityService.hasPermission(Language.class));

        // For user the language menu is readable despite a false default, so a seed ACL grants it;
        // the unknown item and the unmatched tab get the defaults given, false and true.
        this.login("user");
        assertTrue(this.securityService.hasReadPermission(SecuredObjectType.MENU, "language", false));
        assertFalse(this.securityService.hasReadPermission(SecuredObjectType.MENU, "unknown", false));
        assertTrue(this.securityService.hasWritePermission(SecuredObjectType.TAB, "main", true));
        assertFalse(this.securityService.hasPermission(Language.class));
        // an ACL denying reading and leaving writing unset overrides a true default
        final SecuredObject tab = new SecuredObject();
        tab.setName("main");
        tab.setSecuredObjectType(SecuredObjectType.TAB);
        final Acl acl = new Acl();
        // The ACL goes to the first non-admin role found; the assertions below need this to be a
        // role that user holds.
        acl.setRole(this.roleRepository.findAll().stream().filter(role -> !role.isAdmin()).findFirst().get());
        // save returns the stored object, and that is what the ACL must reference.
        acl.setSecuredObject(this.crudServices.save(tab));
        // Only reading is set; writing stays unset on this ACL.
        acl.setReadPermission(false);
        this.crudServices.save(acl);
        assertFalse(this.securityService.hasReadPermission(SecuredObjectType.TAB, "main", true));
        // Writing is false too, although the ACL leaves it unset and the default is true: once an
        // ACL exists for the object, the default no longer answers.
        assertFalse(this.securityService.hasWritePermission(SecuredObjectType.TAB, "main", true));

        // objects: anything but an entity, and any entity while the feature is off, may be written
        final Language catalan = this.languageRepository.findByDefaultLanguageTrue();
        // A null object and a plain Object, which is not an entity, may both be written.
        assertTrue(this.securityService.hasPermission(null, Permission.WRITE));
        assertTrue(this.securityService.hasPermission(new Object(), Permission.WRITE));
        // Entity ACLs are keyed by the fully qualified class name with type ENTITY; the same ACL
        // is moved onto this object and set to deny writing.
        final SecuredObject languageClass = new SecuredObject();
        languageClass.setName(Language.class.getName());
        languageClass.setSecuredObjectType(SecuredObjectType.ENTITY);
        acl.setSecuredObject(this.crudServices.save(languageClass));
        acl.setWritePermission(false);
        this.crudServices.save(acl);
        // Still true, because permissionEnabled is false and entity ACLs are not consulted.
        assertTrue(this.securityService.hasPermission(catalan, Permission.WRITE));
        // with the feature on, the class's ACL answers for its objects
        ReflectionTestUtils.setField(this.securityService, "permissionEnabled", true);
        // The flag above is set by reflection on the shared bean; the finally block puts it back
        // because the transaction rollback does not undo bean fields.
        try {
            // The saved Catalan row and a new unsaved Language are both refused, so the answer
            // comes from the class's ACL and not from the row.
            assertFalse(this.securityService.hasPermission(catalan, Permission.WRITE));
            assertFalse(this.securityService.hasPermission(new Language(), Permission.WRITE));
        } finally {
            ReflectionTestUtils.setField(this.securityService, "permissionEnabled", false);
        }
    }

    /**
     * Deletion takes rows of any BasicModel type together with the entity class; failures surface
     * as exceptions of the services' own types.
     */
    @Test
    void crudServicesDeleteRowsByIdAndReportFailures() {
        final Language german = new Language();
        german.setName("Deutsch");
        german.setLanguageCode("de");
        // save returns the stored entity with its generated id.
        final Language saved = this.crudServices.save(german);
        assertNotNull(saved.getId());

        // a row of another type, as a view row is, deletes the entity with its id
        final BasicModel<Long> row = saved::getId;
        // The row is a lambda that supplies only the id, yet the Language with that id is deleted.
        this.crudServices.delete(List.of(row), Language.class);
        // This repository's findById returns null for a missing row, not an Optional.
        assertNull(this.languageRepository.findById(saved.getId()));

        // action.save already exists in the seed data, so saving a second message with that key
        // fails and is reported as a CrudException.
        final LocalizedMessage duplicate = new LocalizedMessage();
        duplicate.setKey("action.save");
        assertThrows(CrudException.class, () -> this.crudServices.save(duplicate));
        // Asking for a class that has no repository throws instead of returning null.
        assertThrows(RepositoryForClassNotDefinedException.class, () -> this.repositoryManager.getRepository(Object.class));
    }

    /**
     * The specification matches file name and MIME type by contained text, ignoring case, and a
     * resource must meet both conditions.
     */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void binaryResourceSearchMatchesContainedTextsIgnoringCase() {
        // One-byte contents are enough, since only names and MIME types matter to the search.
        this.binaryResourceService.createBinaryResource(new byte[1], "text/plain", "Report.TXT");
        this.binaryResourceService.createBinaryResource(new byte[1], "application/pdf", "report.pdf");
        final BinaryResourceSearchSpecification specification = new BinaryResourceSearchSpecification();
        // report matches both file names; TEXT matches text/plain but not application/pdf, so only
        // Report.TXT passes both.
        specification.setFileName("report");
        specification.setMimeType("TEXT");
        // Comparing against a one-element list also checks that nothing else in the table matches.
        assertEquals(List.of("Report.TXT"), this.binaryResourceRepository.findAll((Specification) specification).stream()
                .map(each -> ((BinaryResource) each).getFileName()).toList());
    }

}
