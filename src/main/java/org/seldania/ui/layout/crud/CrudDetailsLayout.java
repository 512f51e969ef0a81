/*
 * Builds a tabbed detail view for one model object. Each panel from createPanels, plus any
 * pluggable panels, gets a tab and goes into the shared content area. tabsComponentMap links tabs
 * to panels, and selectedTabChanged uses it so that only the selected panel shows. A configured
 * summary class adds a summary panel beside the tabs in a split view. When permissions are enabled
 * and the user holds permission on the entity class, an extra tab edits the target object's access
 * rights.
 */
package org.seldania.ui.layout.crud;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.splitlayout.SplitLayout;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.SecuredObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CssImport("./styles/crud-details-layout.css")
public abstract class CrudDetailsLayout<T extends BasicModel<?>> extends CrudBasicModelLayout<T> {

    static final Logger logger = LoggerFactory.getLogger(CrudDetailsLayout.class);

    public enum LayoutMode {
        NORMAL,
        MAXIMIZED
    }

    /**
     * Stays null unless createSummary runs, which addContent does only when a summary layout class
     * is configured.
     */
    protected CrudDetailsPanel summaryLayout;

    @Override
    public void initialize(final CrudLayoutDef<?, ?> crudLayoutDef) {
        // super.initialize runs first; addTabs then writes into tabSheet and content, which must
        // already exist.
        super.initialize(crudLayoutDef);
        addTabs();
    }

    protected List<CrudBasicPanel> createPanels() {
        final List<CrudBasicPanel> panels = new ArrayList<>();
        this.mainPanel = this.createMainPanel();
        this.mainPanel.setSecurityId("main");
        panels.add(this.mainPanel);
        return panels;
    }

    protected abstract CrudBasicPanel createMainPanel();

    @Override
    protected void addContent(final CrudLayoutDef<?, ?> crudLayoutDef) {
        super.addContent(crudLayoutDef);
        final Component tabSheet = this.createTabSheet();
        // With a summary class the split view takes the place of the plain tab bar and content.
        if (crudLayoutDef.getSummaryLayoutClass() != null) {
            final SplitLayout summaryAndContentsPanel = new SplitLayout();
            summaryAndContentsPanel.setSizeFull();
            final CrudDetailsPanel summary = this.createSummary(crudLayoutDef.getSummaryLayoutClass());

            final VerticalLayout contentsPanel = componentBuilderFactory.createVerticalLayoutBuilder().build();
            contentsPanel.add(tabSheet);
            contentsPanel.add(this.content);

            summaryAndContentsPanel.addToPrimary(summary);
            summaryAndContentsPanel.addToSecondary(contentsPanel);
            // The view is split 15% summary to 85% tabs and content.
            summary.setWidth(15, Unit.PERCENTAGE);
            contentsPanel.setWidth(85, Unit.PERCENTAGE);
            this.add(summaryAndContentsPanel);
        } else {
            this.add(tabSheet);
            this.addAndExpand(this.content);
        }

    }

    protected CrudDetailsPanel createSummary(Class<? extends CrudDetailsPanel> summaryLayoutClass) {
        // The panel comes from the Spring context, so the bean's scope decides whether each call
        // gets a new instance.
        summaryLayout = applicationContext.getBean(summaryLayoutClass);
        return summaryLayout;
    }

    protected Component createTabSheet() {
        this.tabSheet = new Tabs();
        this.tabSheet.setWidthFull();
        return this.tabSheet;
    }

    protected void selectedTabChanged(final Tabs.SelectedChangeEvent event) {
        // Every mapped panel is hidden first so at most one stays shown; a tab with no mapping
        // leaves all of them hidden.
        tabsComponentMap.values().forEach(each -> each.setVisible(false));
        final Component selectedComponent = tabsComponentMap.get(event.getSelectedTab());
        Optional.ofNullable(selectedComponent).ifPresent(o -> o.setVisible(true));
        // The permissions layout is refreshed from the target object each time its tab opens, so
        // it shows the current object's rights.
        if (selectedComponent == this.crudPermissionsPanel) {
            permissionsLayout.updateFields(targetObject);
        }
    }

    protected void addTabs() {
        List<CrudBasicPanel> panels = createPanels();
        if (withPluggablePanels) {
            crudLayoutDef.getPluggablePanels().forEach(clazz -> addPluggablePanel(clazz, panels));
        }
        for (final CrudBasicPanel eachPanel : panels) {
            final Tab tab = new Tab(eachPanel.getName());
            this.tabSheet.add(tab);
            // The check below reads the map size right after put, so with an empty map only the
            // first panel from createPanels counts as 1. For example, with three panels the first
            // is shown and the other two are hidden.
            this.tabsComponentMap.put(tab, eachPanel);
            // Only the first panel starts visible
            if (this.tabsComponentMap.size() == 1) {
                eachPanel.setVisible(true);
            } else {
                eachPanel.setVisible(false);
            }
            this.content.add(eachPanel);
        }
        // A single panel needs no tab bar; the permissions tab below can bring it back.
        if (panels.size() == 1) {
            this.tabSheet.setVisible(false);
        }

        this.tabSheet.addSelectedChangeListener(event -> selectedTabChanged(event));

        if (!this.securityService.isPermissionEnabled()) {
            return;
        }

        if (this.securityService.hasPermission(crudLayoutDef.getEntityClass())) {
            this.crudPermissionsPanel = this.createPermissionsPanel();
            final Tab tab = new Tab(this.crudPermissionsPanel.getName());
            this.tabSheet.add(tab);
            this.tabsComponentMap.put(tab, this.crudPermissionsPanel);
            // A lone main panel hid the tab bar above.
            this.tabSheet.setVisible(true);
            // Starts hidden until its tab is selected.
            this.crudPermissionsPanel.setVisible(false);
            this.content.add(this.crudPermissionsPanel);
        }
    }

    private void addPluggablePanel(Class<? extends CrudBasicPanel> pluggablePanelClass, List<CrudBasicPanel> panels) {
        // The layout itself is passed to getBean as a constructor argument and is also set as the
        // parent. The panel is recorded in pluggablePanels as well as in the tab list.
        var pluggablePanel = applicationContext.getBean(pluggablePanelClass, this);
        pluggablePanel.setParentDetailsLayout(this);
        pluggablePanels.add(pluggablePanel);
        panels.add(pluggablePanel);
    }

    @Override
    public void updateFields(final Object savedItem) {
        super.updateFields(savedItem);
        // Element visibility is recomputed after the binder has loaded the new object and set
        // read-only mode.
        this.updateElementsVisibility();
    }

    public void setEnabled(final boolean enabled) {
        // The tab bar stays usable; only the content panels and the OK button, when present, are
        // switched.
        this.content.setEnabled(enabled);
        if (this.okButton != null) {
            okButton.setEnabled(enabled);
        }
    }

    protected CrudDetailsPanel createPermissionsPanel() {
        this.permissionsLayout.init(this.crudLayoutDef.getEntityClass());
        final CrudDetailsPanel permissionsPanel = componentBuilderFactory.createCrudDetailsPanelBuilder().build();
        permissionsPanel.setName(this.messageSource.getMessage("form.permissions"));
        // With a null label the permissions layout is added without a caption.
        permissionsPanel.addFormComponent(this.permissionsLayout, (String) null);
        return permissionsPanel;
    }

    public SecuredObject getSecuredObject() {
        // Asks the permissions layout for the secured object that belongs to the current target
        // object.
        return this.permissionsLayout.getSecuredObject(this.getTargetObject());
    }
}
