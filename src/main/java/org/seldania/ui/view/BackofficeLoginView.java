package org.seldania.ui.view;

import com.vaadin.flow.router.Route;
import com.vaadin.flow.server.auth.AnonymousAllowed;

/**
 * The login page: AbstractLoginView with the route the security configuration sends
 * unauthenticated users to.
 */
@Route(AbstractLoginView.NAME)
@AnonymousAllowed
public class BackofficeLoginView extends AbstractLoginView {

  private static final long serialVersionUID = 1L;

}
