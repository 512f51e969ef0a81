package org.seldania.ui.layout.menu;

import java.util.Comparator;
import java.util.List;

import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.ui.layout.BackofficeApplicationDef;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The menu built from the menu item definitions: a root group named by the application title,
 * holding one group per menu group id, and a bottom group. Built per bean, so the names are in
 * the locale of the user it is built for.
 */
public abstract class MenuLayout implements InitializingBean {

    @Autowired
    protected BackofficeApplicationDef backofficeApplicationDef;

    @Autowired
    protected LocalizedMessageService messageSource;

    private final MenuGroup rootMenuGroup = new MenuGroup();

    private final MenuGroup bottomMenuGroup = new MenuGroup();

    @Override
    public void afterPropertiesSet() throws Exception {
        this.rootMenuGroup.setName(this.messageSource.getMessage("application.title"));
        for (final String eachMenuGroupId : this.getMenuGroupIds()) {
            final MenuGroup menuGroup = new MenuGroup();
            menuGroup.setId(eachMenuGroupId);
            menuGroup.setName(this.messageSource.getMessage("menu.group." + eachMenuGroupId));
            // Definitions naming the same screen give one entry.
            this.backofficeApplicationDef.getMenuItemDefs().stream()
                    .filter(each -> eachMenuGroupId.equals(each.getMenuGroup()))
                    .sorted(Comparator.comparingInt(MenuItemDef::getOrder))
                    .map(each -> this.backofficeApplicationDef.getLayoutDef(each.getLayoutDefClass()))
                    .distinct()
                    .forEach(each -> menuGroup.getMenuItems().add(new MenuItem(each)));
            this.rootMenuGroup.getMenuItems().add(menuGroup);
        }
    }

    /**
     * The menu group ids in display order.
     */
    protected abstract List<String> getMenuGroupIds();

    public MenuGroup getRootMenuGroup() {
        return this.rootMenuGroup;
    }

    public MenuGroup getBottomMenuGroup() {
        return this.bottomMenuGroup;
    }

}
