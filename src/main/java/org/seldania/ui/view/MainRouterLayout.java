/*
 * Builds the application shell for a single UI: a left hybrid app layout titled after the root
 * menu group, a side menu, and an app bar with the user name and a logout button.
 * afterPropertiesSet creates the notification holder and the layout after injection and hands the
 * layout to init. The menu is built recursively from the root and bottom menu groups of
 * MenuLayout, keeping only items the SecurityService grants read permission for. Groups become
 * submenus, and leaf items open their layout definition in the shared ContentLayout. Permissions
 * and the current user are read only while building, so the menu and app bar reflect the state
 * when this UI was created.
 */
package org.seldania.ui.view;

import com.github.appreciated.app.layout.addons.notification.DefaultNotificationHolder;
import com.github.appreciated.app.layout.component.appbar.AppBarBuilder;
import com.github.appreciated.app.layout.component.applayout.LeftLayouts;
import com.github.appreciated.app.layout.component.builder.AppLayoutBuilder;
import com.github.appreciated.app.layout.component.menu.left.builder.LeftAppMenuBuilder;
import com.github.appreciated.app.layout.component.menu.left.builder.LeftSubMenuBuilder;
import com.github.appreciated.app.layout.component.menu.left.items.LeftClickableItem;
import com.github.appreciated.app.layout.component.menu.left.items.LeftHeaderItem;
import com.github.appreciated.app.layout.component.router.AppLayoutRouterLayout;
import com.github.appreciated.app.layout.entity.Section;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexLayout;
import com.vaadin.flow.server.VaadinServletRequest;
import com.vaadin.flow.spring.annotation.UIScope;

import java.util.ArrayList;
import java.util.List;

import org.seldania.model.entity.User;
import org.seldania.model.enums.SecuredObjectType;
import org.seldania.services.UserService;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.SecurityService;
import org.seldania.services.session.SessionContext;
import org.seldania.ui.layout.ContentLayout;
import org.seldania.ui.layout.menu.MenuGroup;
import org.seldania.ui.layout.menu.MenuItem;
import org.seldania.ui.layout.menu.MenuLayout;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.stereotype.Component;

/**
 * One instance per UI. Push, which lets server-side changes reach the browser without waiting for
 * a client request, is declared on the application shell.
 */
@Component
@UIScope
@CssImport(value = "./styles/app-layout.css", themeFor = "app-layout-left-hybrid")
public class MainRouterLayout extends AppLayoutRouterLayout<LeftLayouts.LeftHybrid> implements InitializingBean {

  private static final long serialVersionUID = 1L;

  /**
   * Root path the browser is sent to on logout.
   */
  private static final String LOGOUT_SUCCESS_URL = "/";

  @Autowired
  private SecurityService securityService;

  @Autowired
  private MenuLayout menuLayout;

  @Autowired
  private ContentLayout contentLayout;

  @Autowired
  protected LocalizedMessageService messageSource;

  @Autowired
  protected UserService userService;

  @Autowired
  private SessionContext sessionContext;

  protected DefaultNotificationHolder notifications;

  @Override
  public void afterPropertiesSet() throws Exception {
    // The notification click listener ignores the clicked notification.
    this.notifications = new DefaultNotificationHolder(notification -> {
    });

    final LeftLayouts.LeftHybrid appLayout = this.createAppLayout();
    this.init(appLayout);
  }

  protected LeftLayouts.LeftHybrid createAppLayout() {
    // The header section gets a LeftHeaderItem whose three arguments are all null. The top group
    // is added before the bottom group.
    final LeftLayouts.LeftHybrid appLayout =
        AppLayoutBuilder.get(LeftLayouts.LeftHybrid.class).withTitle(this.menuLayout.getRootMenuGroup().getName())
            .withIconComponent(new Image("images/logo-s.png", "Icon")).withAppMenu(LeftAppMenuBuilder.get()
                .addToSection(Section.HEADER, new LeftHeaderItem(null, null, null)).add(this.getTopGroup())
                .add(this.getBottomGroup()).build())
            .build();

    // Without a current user the builder's default app bar is kept, so no name or logout button
    // appears. getCurrentUser is called a second time below to build the label.
    if (this.userService.getCurrentUser() != null) {
      final Span userNameSpan = new Span(this.getDisplayName(this.userService.getCurrentUser()));
      userNameSpan.getStyle().set("white-space", "nowrap");

      final Button logoutButton = new Button(VaadinIcon.EXIT.create());
      logoutButton.addClickListener(event -> this.logoutButtonClicked(event));
      // The tooltip text is looked up through the action.logout message key.
      logoutButton.getElement().setProperty("title", this.messageSource.getMessage("action.logout"));
      logoutButton.getStyle().set("background-color", "transparent");

      final FlexLayout appBar = AppBarBuilder.get().add(userNameSpan).add(logoutButton).build();
      appLayout.setAppBar(appBar);
    }

    return appLayout;
  }

  /**
   * Override hook for the app bar label; by default it shows the username.
   */
  protected String getDisplayName(User currentUser) {
    return currentUser.getUsername();
  }

  protected void logoutButtonClicked(ClickEvent<Button> event) {
    // setLocation is sent to the browser with this request's response, so the logout steps below
    // still run on the server first.
    UI.getCurrent().getPage().setLocation(LOGOUT_SUCCESS_URL);

    final SecurityContextLogoutHandler logoutHandler = new SecurityContextLogoutHandler();
    // The handler clears the Spring Security context and, with its default settings, invalidates
    // the HTTP session of the current servlet request.
    logoutHandler.logout(VaadinServletRequest.getCurrent().getHttpServletRequest(), null, null);

    // Clears the application's own session state, which the Spring handler has no knowledge of.
    this.sessionContext.reset();
  }

  public com.vaadin.flow.component.Component[] createMenuComponents() {
    return this.createMenuComponents(this.menuLayout.getRootMenuGroup());
  }

  /**
   * Only direct children are checked here. A child group denied read permission is skipped with
   * its whole subtree, because recursion happens only through createMenuComponent. An empty group,
   * or one where every item is denied, yields an empty array. Example: items A (allowed), B
   * (denied group) and C (allowed) give two components, A then C.
   */
  public com.vaadin.flow.component.Component[] createMenuComponents(MenuGroup menuGroup) {
    final List<com.vaadin.flow.component.Component> menuComponents = new ArrayList<>();
    menuGroup.getMenuItems().stream().forEach(eachMenuItem -> {
      if (this.securityService.hasReadPermission(SecuredObjectType.MENU, eachMenuItem.getId(), false)) {
        menuComponents.add(this.createMenuComponent(eachMenuItem));
      }
    });
    return menuComponents.toArray(new com.vaadin.flow.component.Component[menuComponents.size()]);
  }

  /**
   * An item that is a MenuGroup becomes a collapsible submenu, filled by recursing into
   * createMenuComponents. Any other item becomes a clickable entry.
   */
  protected com.vaadin.flow.component.Component createMenuComponent(MenuItem menuItem) {
    final com.vaadin.flow.component.Component menuComponent;

    if (menuItem instanceof MenuGroup) {
      menuComponent = LeftSubMenuBuilder.get(menuItem.getName(), menuItem.getIcon())
          .add(this.createMenuComponents((MenuGroup) menuItem)).build();
    } else {
      // The listener captures menuItem, so each click opens that item's layout definition in the
      // shared content layout.
      menuComponent = new LeftClickableItem(menuItem.getName(), menuItem.getIcon(),
          event -> this.contentLayout.openView(menuItem.getLayoutDef()));
    }

    return menuComponent;
  }

  /**
   * Built from the root group, the same group whose name becomes the layout title.
   */
  private Div getTopGroup() {
    final Div topGroup = new Div();
    topGroup.setWidthFull();

    topGroup.add(this.createMenuComponents());

    return topGroup;
  }

  private Div getBottomGroup() {
    final Div bottomGroup = new Div();
    bottomGroup.setWidthFull();
    // This class is added only to the bottom group and is what distinguishes it from the top group
    // here.
    bottomGroup.addClassNames("margin-top-auto");

    bottomGroup.add(this.createBottomMenuComponents());

    return bottomGroup;
  }

  /**
   * Applies the same permission filtering as the top menu, but to the bottom menu group.
   */
  public com.vaadin.flow.component.Component[] createBottomMenuComponents() {
    return this.createMenuComponents(this.menuLayout.getBottomMenuGroup());
  }

}
