package org.seldania.ui.layout.menu;

/**
 * A menu entry: the screen it opens, the group it sits in and its place there (lower order
 * first).
 */
public abstract class MenuItemDef {

    private final Class<?> layoutDefClass;

    private String menuGroup;

    private int order;

    /**
     * @param layoutDefClass a layout definition class, or the model class of a model screen
     */
    public MenuItemDef(final Class<?> layoutDefClass) {
        this.layoutDefClass = layoutDefClass;
    }

    public Class<?> getLayoutDefClass() {
        return this.layoutDefClass;
    }

    public String getMenuGroup() {
        return this.menuGroup;
    }

    public void setMenuGroup(final String menuGroup) {
        this.menuGroup = menuGroup;
    }

    public void setMenuGroup(final BackofficeMenuLayout.BackofficeMenuGroup menuGroup) {
        this.menuGroup = menuGroup.name();
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

}
