/*
 * Builds a centered username/password login screen as a Spring bean and signs the user in through
 * Spring Security. After injection, afterPropertiesSet runs init, which builds the layout and
 * creates the two input fields. The button click, or Enter, reads those fields, calls login and
 * then navigates to the URL the request cache resolves. login authenticates with the
 * AuthenticationManager, replaces the HTTP session and stores the result in the security context.
 * When both default credential properties are set, onAttach tries the same login automatically
 * every time the view attaches. Subclasses can override the header and form builders.
 */
package org.seldania.ui.view;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Key;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.PasswordField;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.server.VaadinService;

import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.seldania.ui.config.VaadinRequestCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;

public abstract class AbstractLoginView extends VerticalLayout implements InitializingBean, LoginView {

  private static final Logger logger = LoggerFactory.getLogger(AbstractLoginView.class.getName());

  private static final long serialVersionUID = 1L;

  public static final String NAME = "login";

  @Autowired
  protected AuthenticationManager authenticationManager;

  @Autowired
  protected SeldaniaComponentBuilderFactory componentBuilderFactory;

  @Autowired
  protected VaadinRequestCache requestCache;

  /**
   * The #{null} default leaves this field null when the property is absent. Both this and
   * defaultPassword must be non-null for onAttach to try an automatic login.
   */
  @Value("${login.default.username:#{null}}")
  protected String defaultUsername;

  @Value("${login.default.password:#{null}}")
  protected String defaultPassword;

  /**
   * Null until createLoginFormLayout runs, and both init and clickLogin read it. An override of
   * that method must still assign username and password, or those calls fail.
   */
  protected TextField username;

  protected PasswordField password;

  @Override
  public void afterPropertiesSet() throws Exception {
    this.init();
  }

  protected void init() {
    this.setSizeFull();
    this.setMargin(false);
    this.setSpacing(false);

    // Must come before the focus call, because building the layout is what assigns username.
    final Component layout = buildLayout();
    this.add(layout);

    this.setHorizontalComponentAlignment(Alignment.CENTER, layout);

    this.username.focus();
  }

  @Override
  public void onAttach(AttachEvent event) {
    super.onAttach(event);

    // Runs on every attach, not only the first. A failed attempt, including rejected credentials,
    // is only logged at info level and the form stays usable. Unlike clickLogin, a successful
    // login here does not navigate anywhere.
    if (this.defaultUsername != null && this.defaultPassword != null) {
      try {
        this.login(this.defaultUsername, this.defaultPassword);
      } catch (final Exception e) {
        logger.info(e.getMessage());
      }
    }
  }

  private Component buildLayout() {
    final HorizontalLayout layout = new HorizontalLayout();
    layout.setMargin(false);
    layout.setSpacing(false);
    layout.setClassName("login-layout");
    layout.setSizeFull();

    final Component loginForm = this.buildLoginForm();
    layout.add(loginForm);

    return layout;
  }

  private Component buildLoginForm() {
    final VerticalLayout layout = new VerticalLayout();
    layout.setSizeFull();
    layout.setMargin(false);
    layout.setSpacing(false);

    final HorizontalLayout topBar = createLoginHeaderLayout();

    final VerticalLayout loginFormLayout = createLoginFormLayout();

    // The footer is an empty full-width bar that carries only its class name.
    final HorizontalLayout bottomBar = new HorizontalLayout();
    bottomBar.setWidth(100, Unit.PERCENTAGE);
    bottomBar.setClassName("login-footer");

    layout.add(topBar, loginFormLayout, bottomBar);
    layout.setHorizontalComponentAlignment(Alignment.CENTER, loginFormLayout);
    return layout;
  }

  protected HorizontalLayout createLoginHeaderLayout() {
    final HorizontalLayout topBar = new HorizontalLayout();
    topBar.setWidth(100, Unit.PERCENTAGE);
    topBar.setClassName("login-header");
    return topBar;
  }

  protected VerticalLayout createLoginFormLayout() {
    final FormLayout loginFormLayout = new FormLayout();
    loginFormLayout.setClassName("login-form");
    // The form takes 30% of the surrounding layout's width and is centered by the alignment set on
    // loginLayout below.
    loginFormLayout.setWidth(30, Unit.PERCENTAGE);

    this.username = this.componentBuilderFactory.createTextFieldBuilder().setLabelId("login.user", "Usuari").build();
    this.password = this.componentBuilderFactory.createPasswordFieldBuilder().setLabelId("login.password", "Contrasenya").build();

    final Button accedir = this.componentBuilderFactory.createButtonBuilder().setLabelId("action.login", "Accedir")
        .build();
    accedir.addClickListener(event -> this.clickLogin(event));
    // Enter fires the same click listener, so the user can submit from either field without using
    // the mouse.
    accedir.addClickShortcut(Key.ENTER);
    final HorizontalLayout buttonsLayout = new HorizontalLayout();
    buttonsLayout.add(accedir);
    buttonsLayout.setSpacing(true);
    loginFormLayout.add(this.username, this.password, buttonsLayout);

    final VerticalLayout loginLayout = new VerticalLayout();
    loginLayout.add(loginFormLayout);
    loginLayout.setSizeFull();
    loginLayout.setMargin(false);
    loginLayout.setHorizontalComponentAlignment(Alignment.CENTER, loginFormLayout);
    return loginLayout;
  }

  /**
   * Navigation happens only when login returns normally. Rejected credentials surface as an
   * AuthenticationException and show a fixed notification. Any other failure is logged with its
   * stack trace, and the user sees no message.
   */
  protected void clickLogin(ClickEvent<?> event) {
    try {
      final String user = this.username.getValue();
      final String pass = this.password.getValue();

      this.login(user, pass);
      UI.getCurrent().navigate(this.requestCache.resolveRedirectUrl());
    } catch (final AuthenticationException e) {
      Notification.show("Usuari o password incorrectes");
      logger.error(e.getMessage());
    } catch (final Exception e) {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * authenticate throws before any state changes when the credentials are rejected, so the session
   * and security context are touched only on success. The values can be empty strings taken
   * straight from the fields; the manager decides how to treat them.
   */
  protected void login(String username, String password) throws Exception {
    final Authentication token = this.authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username, password));

    // Reinitialize the session to protect against session fixation attacks.
    VaadinService.reinitializeSession(VaadinService.getCurrentRequest());

    SecurityContextHolder.getContext().setAuthentication(token);
  }

}
