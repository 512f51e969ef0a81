package org.seldania.services.session;

import java.util.Locale;

import org.seldania.model.entity.Language;
import org.seldania.model.entity.User;
import org.seldania.model.repository.UserRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

/**
 * The logged-in user and the locale of one HTTP session. A proxy, because singletons such as the
 * snapshot servlet filter hold it.
 */
@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.TARGET_CLASS)
public class SessionContext {

    @Autowired
    private UserRepository userRepository;

    private User currentUser;

    private Locale currentLocale;

    /**
     * The user of the authentication in the security context, loaded once; null while nobody is
     * logged in.
     */
    public User getCurrentUser() {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (this.currentUser == null && authentication != null && authentication.isAuthenticated()) {
            this.currentUser = this.userRepository.findByUsername(authentication.getName());
        }
        return this.currentUser;
    }

    /**
     * The locale of the current user's language; null when there is no user or the user has no
     * language.
     */
    public Locale getCurrentLocale() {
        if (this.currentLocale == null && this.getCurrentUser() != null && this.currentUser.getLanguage() != null) {
            final Language language = this.currentUser.getLanguage();
            this.currentLocale = new Locale(language.getLanguageCode(), language.getCountryCode());
        }
        return this.currentLocale;
    }

    /**
     * Forgets the user and the locale, e.g. on logout.
     */
    public void reset() {
        this.currentUser = null;
        this.currentLocale = null;
    }

}
