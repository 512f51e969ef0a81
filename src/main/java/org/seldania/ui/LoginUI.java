/*
 * Shows a centred login form and signs the user in through Spring Security, then hands off to a
 * view chosen by a subclass. init builds the layout through buildLayout, buildLoginForm and
 * createLoginFormLayout, and the last of these also assigns the username and password fields that
 * init and clickLogin read later. A click or Enter runs clickLogin, which reads the fields and
 * calls login, then calls navigateToView only if authentication did not throw. When both default
 * credential properties are set, attach tries the same login and navigation without any user
 * input.
 */
package org.seldania.ui;

import com.vaadin.event.ShortcutAction;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import org.seldania.ui.layout.utils.SeldaniaComponentFactory;
import org.seldania.vaadin.SeldaniaComponentBuilderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;

public abstract class LoginUI extends UI {
	private static final Logger logger = LoggerFactory.getLogger(LoginUI.class.getName());
	private static final long serialVersionUID = 1L;

	public static final String NAME = "login";

	@Autowired
	protected AuthenticationManager authenticationManager;
	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;
	@Autowired
	protected SeldaniaComponentFactory componentFactory;
	/**
	 * The #{null} default leaves the field null when the property is absent, which stops attach
	 * from attempting an automatic login.
	 */
	@Value("${login.default.username:#{null}}")
	protected String defaultUsername;
	@Value("${login.default.password:#{null}}")
	protected String defaultPassword;

	protected TextField username;
	protected PasswordField password;

	@Override
	protected void init(VaadinRequest request) {
		this.setNavigator(null); // disable navigator

		final VerticalLayout mainLayout = this.componentFactory.newVerticalLayout();
		mainLayout.setSizeFull();
		mainLayout.setMargin(false);
		mainLayout.setSpacing(false);

		final Component layout = buildLayout();
		mainLayout.addComponents(layout);
		mainLayout.setComponentAlignment(layout, Alignment.MIDDLE_CENTER);

		this.setContent(mainLayout);

		// The field exists only because buildLayout reached createLoginFormLayout above; a
		// subclass that overrides that method must still assign username or this call fails.
		this.username.focus();
		this.setSizeFull();
	}

	@Override
	public void attach() {
		super.attach();
		// Both defaults must be present; with either one missing the form is simply shown. Any
		// failure, including rejected credentials, is logged at info level and the user stays on
		// the form.
		if(this.defaultUsername!=null && this.defaultPassword!=null) {
			try {
				this.login(this.defaultUsername, this.defaultPassword);
				this.navigateToView();
			} catch (final Exception e) {
				logger.info(e.getMessage());
			}
		}
	}

	/*
	 * Layout
	 */

	private Component buildLayout() {
		final HorizontalLayout layout = this.componentFactory.newHorizontalLayout();
		layout.setMargin(false);
		layout.setSpacing(false);
		layout.setStyleName("login-layout");
		layout.setSizeFull();

		final Component loginForm = this.buildLoginForm();

		layout.addComponents(loginForm);
		return layout;
	}

	private Component buildLoginForm() {
		final VerticalLayout layout = this.componentFactory.newVerticalLayout();
		layout.setSizeFull();
		layout.setMargin(false);
		layout.setSpacing(false);

		final HorizontalLayout topBar = this.createLoginHeaderLayout();

		final Panel loginFormPanel = this.createLoginFormLayout();

		final HorizontalLayout bottomBar = this.componentFactory.newHorizontalLayout();
		bottomBar.setWidth(100.0f, Unit.PERCENTAGE);
		bottomBar.setStyleName("login-footer");

		layout.addComponents(topBar, loginFormPanel, bottomBar);
		layout.setComponentAlignment(loginFormPanel, Alignment.MIDDLE_CENTER);

		return layout;
	}

	/**
	 * Extension point that returns an empty full-width bar styled login-header; subclasses can
	 * override it to put content above the form.
	 */
	protected HorizontalLayout createLoginHeaderLayout() {
		final HorizontalLayout topBar = this.componentFactory.newHorizontalLayout();
		topBar.setWidth(100.0f, Unit.PERCENTAGE);
		topBar.setStyleName("login-header");

		return topBar;
	}

	/**
	 * Builds the panel that holds the form at 30 percent of its width, and as a side effect stores
	 * the username and password fields in this instance.
	 */
	protected Panel createLoginFormLayout() {
		final FormLayout loginFormLayout = this.componentFactory.newFormLayout();
		loginFormLayout.setStyleName("login-form");
		loginFormLayout.setWidth(30.0f, Unit.PERCENTAGE);
		loginFormLayout.setMargin(true);
		loginFormLayout.setSpacing(true);

		VerticalLayout loginLayout = this.componentFactory.newVerticalLayout();
		loginLayout.addComponent(loginFormLayout);
		loginLayout.setSizeFull();
		loginLayout.setMargin(false);
		loginLayout.setComponentAlignment(loginFormLayout, Alignment.MIDDLE_CENTER);

		Panel loginFormPanel = this.componentFactory.newPanel();
		loginFormPanel.setContent(loginLayout);
		loginFormPanel.setSizeFull();


		/*
		 * Username
		 */
		{
			this.username = this.componentBuilderFactory.createTextFieldBuilder().setCaption( "login.user","Usuari").build();
		}

		/*
		 * Password
		 */
		{
			this.password = this.componentBuilderFactory.createPasswordFieldBuilder().setCaption("login.password","Contrasenya").build();
		}

		/*
		 * Accedir
		 */
		final Button accedir = this.componentBuilderFactory.createButtonBuilder().setCaption("action.login", "Accedir").build();
		accedir.addClickListener(this::clickLogin);
		// Enter triggers the same handler as a click, so the form can be submitted from the
		// keyboard.
		accedir.setClickShortcut(ShortcutAction.KeyCode.ENTER);

		HorizontalLayout buttonsLayout = this.componentFactory.newHorizontalLayout();
		buttonsLayout.addComponent(accedir);
		buttonsLayout.setSpacing(true);

		loginFormLayout.addComponents(this.username, this.password, buttonsLayout);

		return loginFormPanel;
	}

	/**
	 * Only authentication failures reach the user, as a notification; any other exception,
	 * including one from navigateToView, is only logged and leaves the form showing.
	 */
	protected void clickLogin(Button.ClickEvent event) {
		try {
			final String user = this.username.getValue();
			final String pass = this.password.getValue();
			this.login(user, pass);
			this.navigateToView();
		} catch (final AuthenticationException e) {
			Notification.show("Usuari o password incorrectes", Notification.Type.ERROR_MESSAGE);
			logger.error(e.getMessage(), e);
		} catch (final Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Called only after login returned without throwing, so the security context already holds the
	 * authenticated token.
	 */
	protected abstract void navigateToView();

	protected void login(String username, String password) throws Exception {
		// authenticate throws an AuthenticationException for bad credentials, so on failure the
		// session is neither reinitialized nor given a token.
		Authentication token = this.authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username, password));
		// Reinitialize the session to protect against session fixation attacks.
		VaadinService.reinitializeSession(VaadinService.getCurrentRequest());

		// Now insert the token to the SecurityContext established for this session.
		SecurityContextHolder.getContext().setAuthentication(token);
	}
}
