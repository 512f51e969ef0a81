/*
 * Builds a menu panel with a localized title, the signed-in user's name beside a logout link, and
 * a container for menu items, all assembled once Spring has injected its dependencies. Subclasses
 * supply the root menu group. Items and groups are created only when the security service grants
 * read permission on the MENU secured object with the matching id, and are null otherwise. Group
 * buttons registered in a shared map behave like an accordion: clicking one toggles its own layout
 * and closes every other registered group. refreshMenuItems reinitialises the application
 * definition, empties the items container and adds the items again.
 */
package org.seldania.ui.layout.menu;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.server.VaadinService;

import java.util.HashMap;
import java.util.Map;

import org.seldania.model.enums.SecuredObjectType;
import org.seldania.model.repository.SecuredObjectRepository;
import org.seldania.services.LanguageServices;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.SecurityService;
import org.seldania.services.impl.SettingsService;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.seldania.ui.layout.BackofficeApplicationDef;
import org.seldania.ui.layout.BackofficeLayoutDef;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public abstract class MenuLayoutOld extends VerticalLayout implements InitializingBean {

    private static final long serialVersionUID = 1L;

    /**
     * Links each registered group button to the layout holding that group's items;
     * doMenuGroupButtonClick walks every entry on each click.
     */
    protected Map<Button, VerticalLayout> menuGroupLayoutMap = new HashMap<>();

    @Autowired
    protected LocalizedMessageService messageSource;

    @Autowired
    protected SeldaniaComponentBuilderFactory componentBuilderFactory;

    @Autowired
    protected SecurityService securityService;

    @Autowired
    protected LanguageServices languageServices;

    @Autowired
    protected SecuredObjectRepository securedObjectRepository;

    @Autowired
    private SettingsService settingsService;

    @Autowired
    protected BackofficeApplicationDef backofficeApplicationDef;

    /**
     * Read as a string, so an absent property becomes the text "false" rather than a boolean.
     */
    @Value("${language.backoffice.enabled:#{false}}")
    private String multiLangEnabled;

    protected Label title;
    protected HorizontalLayout languageLayout = new HorizontalLayout();
    /**
     * Kept as a field so refreshMenuItems can empty and refill it without rebuilding the title and
     * logout row above it.
     */
    protected VerticalLayout menuItemsLayout = new VerticalLayout();

    @Override
    public void afterPropertiesSet() throws Exception {
        this.init();
    }

    protected void init() {
        this.setWidth(100.0f, Unit.PERCENTAGE);
        this.setMargin(false);
        this.setSpacing(false);

        final VerticalLayout top = new VerticalLayout();
        top.setWidth(100.0f, Unit.PERCENTAGE);
        top.setDefaultHorizontalComponentAlignment(FlexComponent.Alignment.START);
        top.addClassName("valo-menu-title");
        this.add(top);

        this.title = new Label(this.messageSource.getMessage("application.title"));
        this.title.setSizeUndefined();
        top.add(this.title);

        final HorizontalLayout logoutLayout = new HorizontalLayout();
        logoutLayout.setSpacing(true);

        final Button logoutButton = new Button(this.messageSource.getMessage("action.logout"));
        // Needs a current Vaadin request with an authenticated principal; outside a request, or
        // for an anonymous user, this chain throws a NullPointerException.
        final String userName = VaadinService.getCurrentRequest().getUserPrincipal().getName();
        final Label userNameLabel = new Label(userName);
        logoutButton.setClassName("link");
        logoutButton.addClickListener(e -> {
            this.doLogout(e);
        });
        logoutLayout.add(userNameLabel, logoutButton);
        this.add(logoutLayout);
        // Pushes only the logout row to the right edge, while the title block keeps start
        // alignment.
        this.setHorizontalComponentAlignment(FlexComponent.Alignment.END, logoutLayout);

        // The items container is added before it is filled, so it sits below the logout row.
        this.add(this.menuItemsLayout);
        this.addMenuItems();

        this.addClassName("valo-menu-part");
    }

    /**
     * Returns null when the user lacks read permission on the layout's id, so callers must skip
     * null results.
     */
    protected MenuItem createMenuItem(final BackofficeLayoutDef layoutDef) {
        MenuItem newMenuItem = null;
        if (this.securityService.hasReadPermission(SecuredObjectType.MENU, layoutDef.getId(), false)) {
            newMenuItem = new MenuItem(layoutDef);
        }
        return newMenuItem;
    }

    /**
     * Same permission check as createMenuItem, keyed by the group id; without permission no group
     * exists and null is returned.
     */
    protected MenuGroup createMenuGroup(final String id) {
        MenuGroup newMenuGroup = null;
        if (this.securityService.hasReadPermission(SecuredObjectType.MENU, id, false)) {
            newMenuGroup = new MenuGroup();
            newMenuGroup.setId(id);
        }
        return newMenuGroup;
    }

    protected void doLogout(final ClickEvent<?> event) {
    }

    /**
     * Example with groups A and B and A open: clicking B makes B visible and hides A, and clicking
     * B again hides B, leaving both closed. Only buttons passed to registerMenuGroup take part.
     */
    protected void doMenuGroupButtonClick(final ClickEvent<Button> event) {
        final Button clickedButton = event.getSource();
        for (final Map.Entry<Button, VerticalLayout> eachEntry : this.menuGroupLayoutMap.entrySet()) {
            final Button button = eachEntry.getKey();
            final VerticalLayout layout = eachEntry.getValue();
            if (button == clickedButton) {
                layout.setVisible(!layout.isVisible());
                // The style follows the new visibility, so the button's class always matches the
                // state of its layout.
                this.setMenuGroupButtonStyle(button, layout.isVisible());
            } else {
                layout.setVisible(false);
                this.setMenuGroupButtonStyle(button, false);
            }
        }
    }

    /**
     * Removes one class before adding the other, so a button never carries both the opened and the
     * closed class.
     */
    private void setMenuGroupButtonStyle(final Button button, final boolean opened) {
        if (opened) {
            button.removeClassName("seldania-menu-group-closed");
            button.addClassName("seldania-menu-group-opened");
        } else {
            button.removeClassName("seldania-menu-group-opened");
            button.addClassName("seldania-menu-group-closed");
        }
    }

    protected void doMenuItemButtonClick(final ClickEvent<Button> event) {
    }

    /**
     * Registering the same button again replaces its layout, because the map keeps one layout per
     * button.
     */
    protected void registerMenuGroup(final Button menuGroupButton, final VerticalLayout menuGroupItemsLayout) {
        this.menuGroupLayoutMap.put(menuGroupButton, menuGroupItemsLayout);
    }

    public abstract MenuGroup getRootMenuGroup();

    public LocalizedMessageService getMessageService() {
        return this.messageSource;
    }

    public String getImagesPath() {
        return this.settingsService.getImagesPath();
    }

    public String getIconsSuffix() {
        return this.settingsService.getIconsSuffix();
    }

    public void addMenuItems() {
        this.getRootMenuGroup()
                .getMenuItems()
                .stream()
                .forEach(eachMenuItem -> {
                });
    }

    /**
     * The items container is emptied before addMenuItems runs again, so a refresh does not stack a
     * second copy of the items.
     */
    public void refreshMenuItems() {
        this.backofficeApplicationDef.init();
        this.menuItemsLayout.removeAll();
        this.addMenuItems();
    }
}
