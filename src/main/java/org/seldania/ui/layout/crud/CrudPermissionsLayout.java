package org.seldania.ui.layout.crud;

import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.spring.annotation.SpringComponent;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.Acl;
import org.seldania.model.entity.Role;
import org.seldania.model.entity.SecuredObject;
import org.seldania.model.enums.SecuredObjectType;
import org.seldania.model.repository.AclRepository;
import org.seldania.model.repository.SecuredObjectRepository;
import org.seldania.services.RoleService;
import org.seldania.services.impl.CrudServices;
import org.seldania.services.impl.LocalizedMessageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;

/**
 * The permissions tab of a details layout: read and write of each non-admin role on the open
 * object. The object's secured object is named "<entity class name>:<id>" under the one named
 * after the entity class.
 */
@SpringComponent
@Scope("prototype")
public class CrudPermissionsLayout<T extends BasicModel<?>> extends VerticalLayout {

    private static final long serialVersionUID = 1L;

    @Autowired
    protected LocalizedMessageService messageSource;

    @Autowired
    protected RoleService roleService;

    @Autowired
    protected SecuredObjectRepository securedObjectRepository;

    @Autowired
    protected AclRepository aclRepository;

    @Autowired
    protected CrudServices crudServices;

    private final Grid<Acl> aclGrid = new Grid<>();

    private Class<?> entityClass;

    private T targetObject;

    private SecuredObject securedObject;

    public void init(final Class<?> entityClass) {
        this.entityClass = entityClass;
        this.setPadding(false);
        this.aclGrid.setAllRowsVisible(true);
        this.aclGrid.addColumn(acl -> acl.getRole().getRolename()).setHeader(this.messageSource.getMessage("user.roles"));
        this.aclGrid.addComponentColumn(acl -> this.createCheckbox(acl, acl.canRead(), acl::setReadPermission))
                .setHeader(this.messageSource.getMessage("permissions.read"));
        this.aclGrid.addComponentColumn(acl -> this.createCheckbox(acl, acl.canWrite(), acl::setWritePermission))
                .setHeader(this.messageSource.getMessage("permissions.write"));
        this.add(this.aclGrid);
    }

    /**
     * One row per non-admin role: its ACL on the object, or a new one that is stored on the first
     * change. An object not saved yet has no secured object, so it shows no rows.
     */
    public void updateFields(final T targetObject) {
        this.targetObject = targetObject;
        if (targetObject == null || targetObject.getId() == null) {
            this.aclGrid.setItems(List.of());
            return;
        }
        this.securedObject = this.getSecuredObject(targetObject);
        final List<Acl> acls = this.securedObject.getId() == null ? List.of() : this.aclRepository.findBySecuredObject(this.securedObject);
        this.aclGrid.setItems(this.roleService.findAll().stream()
                .filter(role -> !role.isAdmin())
                .map(role -> acls.stream().filter(acl -> role.getId().equals(acl.getRole().getId())).findFirst().orElseGet(() -> this.newAcl(role)))
                .toList());
    }

    /**
     * Not saved here: a secured object that does not exist yet comes back new.
     */
    public SecuredObject getSecuredObject(final T targetObject) {
        return this.findOrCreate(this.entityClass.getName() + ":" + targetObject.getId(), () -> this.findOrCreate(this.entityClass.getName(), () -> null));
    }

    private SecuredObject findOrCreate(final String name, final Supplier<SecuredObject> parentSupplier) {
        return Optional.ofNullable(this.securedObjectRepository.findBySecuredObjectTypeAndName(SecuredObjectType.ENTITY, name)).orElseGet(() -> {
            final SecuredObject newSecuredObject = new SecuredObject();
            newSecuredObject.setName(name);
            newSecuredObject.setSecuredObjectType(SecuredObjectType.ENTITY);
            newSecuredObject.setParent(parentSupplier.get());
            return newSecuredObject;
        });
    }

    private Acl newAcl(final Role role) {
        final Acl acl = new Acl();
        acl.setRole(role);
        return acl;
    }

    private Checkbox createCheckbox(final Acl acl, final Boolean permission, final Consumer<Boolean> permissionSetter) {
        final Checkbox checkbox = new Checkbox(Optional.ofNullable(permission).orElse(false));
        checkbox.addValueChangeListener(event -> {
            permissionSetter.accept(event.getValue());
            this.save(acl);
        });
        return checkbox;
    }

    private void save(final Acl acl) {
        // The secured objects are stored on the first change, the class level one first.
        if (this.securedObject.getId() == null) {
            if (this.securedObject.getParent().getId() == null) {
                this.securedObject.setParent(this.crudServices.save(this.securedObject.getParent()));
            }
            this.securedObject = this.crudServices.save(this.securedObject);
        }
        acl.setSecuredObject(this.securedObject);
        this.crudServices.save(acl);
        // Reloaded, so the rows hold the saved versions for the next change.
        this.updateFields(this.targetObject);
    }

}
