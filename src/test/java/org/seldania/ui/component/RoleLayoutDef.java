/*
 * Declares a roles CRUD screen for the tests. It has a grid over Role with a single "rolename"
 * column, a details layout with a required name field, and a search layout whose RoleSearch builds
 * a case-insensitive "contains" predicate. The builder names the two layouts by class only; as
 * prototype-scoped Spring components, each lookup gets a new instance with its own panel and
 * binder. The many-to-many search dialog in ModelToManyTest finds "admin" from "ADM" through this
 * search.
 */
package org.seldania.ui.component;

import com.vaadin.flow.component.textfield.TextField;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import org.seldania.model.entity.Role;
import org.seldania.model.search.SearchSpecification;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.LocalizedObjectService;
import org.seldania.ui.layout.crud.CrudDetailsLayout;
import org.seldania.ui.layout.crud.CrudDetailsPanel;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.seldania.ui.layout.crud.CrudSearchLayout;
import org.seldania.ui.layout.defs.LayoutDefComponent;
import org.seldania.ui.layout.defs.ModelLayoutDef;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The application's part for the tests: a roles screen (no menu entry) with a details form and a
 * search by role name, as an application on this framework would declare it.
 */
@LayoutDefComponent
public class RoleLayoutDef extends ModelLayoutDef<Role> {

    public RoleLayoutDef(final LocalizedMessageService messageSource, final LocalizedObjectService localizedObjectService) {
        // Both services are only handed to ModelLayoutDef.
        super(messageSource, localizedObjectService);
    }

    @Override
    public CrudLayoutDef<Role, Role> getBackofficeLayoutDef() {
        // Each end() closes the nested column or grid definition and returns to its parent
        // builder, so the details layout belongs to the grid definition while the search layout
        // belongs to the CRUD definition.
        return CrudLayoutDef.<Role, Role>builderEntity().setId("role").setNameSupplier(() -> "Roles")
                .modelGridDef().setEntityClass(Role.class)
                    .columnDef().setId("rolename").setCaptionSupplier(() -> "Role").setValueProvider(Role::getRolename).end()
                    .detailsLayoutClass(RoleDetailsLayout.class)
                .end()
                .searchLayoutClass(RoleSearchLayout.class)
                .build();
    }

    @Override
    public Class<Role> getModelClass() {
        return Role.class;
    }

    /**
     * Details form: one text field bound to the role name. asRequired marks a blank name as a
     * validation error.
     */
    @Component
    @Scope("prototype")
    public static class RoleDetailsLayout extends CrudDetailsLayout<Role> {
        @Override
        protected CrudDetailsPanel createMainPanel() {
            final CrudDetailsPanel panel = this.componentBuilderFactory.createCrudDetailsPanelBuilder().build();
            final TextField name = this.componentBuilderFactory.createTextFieldBuilder().build();
            // The cast chooses the String overload of addFormComponent for the null argument.
            panel.addFormComponent(name, (String) null);
            this.binder.forField(name).asRequired().bind(Role::getRolename, Role::setRolename);
            return panel;
        }

        @Override
        protected Class<Role> getTargetObjectClass() {
            return Role.class;
        }
    }

    /**
     * Search form: the name field is bound without asRequired, so an empty search is allowed.
     */
    @Component
    @Scope("prototype")
    public static class RoleSearchLayout extends CrudSearchLayout<RoleSearch> {
        @Override
        protected CrudDetailsPanel createPanel() {
            final CrudDetailsPanel panel = this.componentBuilderFactory.createCrudDetailsPanelBuilder().build();
            final TextField name = this.componentBuilderFactory.createTextFieldBuilder().build();
            panel.addFormComponent(name, (String) null);
            this.binder.forField(name).bind(RoleSearch::getRolename, RoleSearch::setRolename);
            return panel;
        }

        @Override
        protected Class<RoleSearch> getTargetObjectClass() {
            return RoleSearch.class;
        }
    }

    /** Roles whose name contains the text, ignoring case; no text finds all. */
    public static class RoleSearch extends SearchSpecification<Role, Long> {
        /**
         * Null means no filter.
         */
        private String rolename;

        @Override
        public Predicate toPredicate(final Root<Role> root, final CriteriaQuery<?> query, final CriteriaBuilder builder) {
            // Null yields a conjunction, which matches every role; otherwise "ADM" becomes "%adm%"
            // compared with the lowercased name, matching "admin". An empty string gives "%%",
            // which matches every non-null name.
            return this.rolename == null ? builder.conjunction()
                    : builder.like(builder.lower(root.get("rolename")), "%" + this.rolename.toLowerCase() + "%");
        }

        public String getRolename() {
            return this.rolename;
        }

        public void setRolename(final String rolename) {
            this.rolename = rolename;
        }
    }
}
