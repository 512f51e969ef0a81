/*
 * Sets up Spring Security for the Vaadin UI. The HTTP rules come from VaadinWebSecurity, plus a
 * custom request cache and the login view. Users are loaded from the repository with their role
 * names as authorities, and passwords are checked with BCrypt. Method-security permission
 * expressions are answered by SeldaniaPermissionEvaluator.
 */
package org.seldania.ui.config;

import com.vaadin.flow.spring.security.VaadinWebSecurity;

import java.util.Properties;
import java.util.stream.Collectors;

import org.seldania.model.entity.User;
import org.seldania.model.repository.UserRepository;
import org.seldania.ui.security.SeldaniaPermissionEvaluator;
import org.seldania.ui.view.BackofficeLoginView;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.MethodSecurityExpressionHandler;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Vaadin's security with the login view, users and BCrypt passwords from the database.
 */
@Configuration
@EnableWebSecurity
@EnableMethodSecurity
public class SecurityConfiguration extends VaadinWebSecurity {

    /**
     * Remembers the page asked for before login. It replaces the default cache in configure.
     */
    @Autowired
    private VaadinRequestCache requestCache;

    @Override
    protected void configure(final HttpSecurity http) throws Exception {
        // AbstractLoginView sets the security context itself, so it must be kept for the session
        // without an explicit save.
        http.securityContext(context -> context.requireExplicitSave(false));
        super.configure(http);
        // After super, so the page asked for before login is remembered where the login view looks.
        http.requestCache(cache -> cache.requestCache(this.requestCache));
        // Makes BackofficeLoginView the login page used for unauthenticated access.
        this.setLoginView(http, BackofficeLoginView.class);
    }

    @Bean
    public UserDetailsService userDetailsService(final UserRepository userRepository) {
        // Runs on each login attempt. An unknown username throws UsernameNotFoundException, which
        // ends the attempt as failed.
        return username -> {
            final User user = userRepository.findByUsername(username);
            if (user == null) {
                throw new UsernameNotFoundException(username);
            }
            // Role names become authorities unchanged, e.g. a role named ADMIN becomes the
            // authority ADMIN, not ROLE_ADMIN.
            return org.springframework.security.core.userdetails.User.withUsername(user.getUsername())
                    .password(user.getPassword())
                    .authorities(user.getRoles().stream().map(role -> new SimpleGrantedAuthority(role.getRolename()))
                            .collect(Collectors.toList()))
                    .build();
        };
    }

    @Bean
    public AuthenticationManager authenticationManager(final UserDetailsService userDetailsService) {
        // Stored passwords must be BCrypt hashes, because the encoder compares the typed password
        // against them.
        final DaoAuthenticationProvider provider = new DaoAuthenticationProvider(userDetailsService);
        provider.setPasswordEncoder(new BCryptPasswordEncoder());
        // Only one provider, so a failure there fails authentication with no fallback.
        return new ProviderManager(provider);
    }

    /**
     * Injected into every CrudLayout, which reads no property from it, so it is empty.
     */
    @Bean
    public Properties permissionProperties() {
        return new Properties();
    }

    @Bean
    public static MethodSecurityExpressionHandler methodSecurityExpressionHandler() {
        // Static, so the handler can be created without an instance of this configuration class or
        // its injected fields.
        final DefaultMethodSecurityExpressionHandler handler = new DefaultMethodSecurityExpressionHandler();
        // Replaces the default evaluator, which denies every permission check.
        handler.setPermissionEvaluator(new SeldaniaPermissionEvaluator());
        return handler;
    }

}
