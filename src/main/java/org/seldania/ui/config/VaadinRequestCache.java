package org.seldania.ui.config;

import com.vaadin.flow.server.VaadinServletRequest;
import com.vaadin.flow.spring.security.VaadinDefaultRequestCache;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;

import org.springframework.security.web.savedrequest.SavedRequest;
import org.springframework.stereotype.Component;

/**
 * Remembers the page asked for before login, leaving out Vaadin's own requests, so the login view
 * can go on to it.
 */
@Component
public class VaadinRequestCache extends VaadinDefaultRequestCache {

    /**
     * @return the remembered page as a route relative to the context, or "" (the main route) when
     *         none was remembered
     */
    public String resolveRedirectUrl() {
        final HttpServletRequest request = VaadinServletRequest.getCurrent().getHttpServletRequest();
        final SavedRequest savedRequest = this.getRequest(request, null);
        if (savedRequest == null) {
            return "";
        }
        final String path = URI.create(savedRequest.getRedirectUrl()).getPath();
        return path.substring(request.getContextPath().length()).replaceFirst("^/", "");
    }

}
