/*
 * Exposes the session's logged-in user to other services by asking SessionContext on each call,
 * with no lookup or caching of its own.
 */
package org.seldania.services;

import org.seldania.model.entity.User;
import org.seldania.services.session.SessionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserService {

    @Autowired
    private SessionContext sessionContext;

    /**
     * The logged-in user, or null.
     */
    public User getCurrentUser() {
        return this.sessionContext.getCurrentUser();
    }

}
