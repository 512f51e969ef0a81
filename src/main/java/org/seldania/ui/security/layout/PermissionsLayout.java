/*
 * Screen for editing per-role read and write permissions over the tree of secured objects. A combo
 * lists every role except admins. Choosing one reloads the tree grid, whose data provider fetches
 * each level's children from the repositories for that role. Each row pairs a secured object with
 * an Acl: a stored one, or a new unsaved one for the role. Ticking a checkbox sets the flag and
 * saves the Acl at once through CrudServices, and the row keeps the returned instance.
 */
package org.seldania.ui.security.layout;

import com.vaadin.flow.component.Text;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.treegrid.TreeGrid;
import com.vaadin.flow.data.renderer.TextRenderer;
import com.vaadin.flow.spring.annotation.SpringComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.seldania.model.entity.Acl;
import org.seldania.model.entity.Role;
import org.seldania.model.entity.SecuredObject;
import org.seldania.model.enums.SecuredObjectType;
import org.seldania.model.repository.AclRepository;
import org.seldania.model.repository.SecuredObjectRepository;
import org.seldania.services.RoleService;
import org.seldania.services.exception.CrudException;
import org.seldania.services.impl.CrudServices;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.seldania.ui.layout.CustomLayout;
import org.seldania.ui.layout.CustomLayoutDef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;

/**
 * Prototype scope gives each request for the bean its own combo, tree and selected role.
 */
@SpringComponent
@Scope(scopeName = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class PermissionsLayout extends CustomLayout {
	private static final Logger logger = LoggerFactory.getLogger(PermissionsLayout.class);
	private static final long serialVersionUID = 1L;

	@Autowired
	private SeldaniaComponentBuilderFactory componentBuilderFactory; 
	
	@Autowired
	protected RoleService roleService;

	@Autowired
	protected SecuredObjectRepository securedObjectRepository;

	@Autowired
	protected AclRepository aclRepository;

	@Autowired
	protected LocalizedMessageService messageSource;
	
	@Autowired
	protected CrudServices crudServices;

	private VerticalLayout mainLayout;
	private ComboBox<Role> roleField;
	/**
	 * Rows are AppliedAcl wrappers, so each tree node carries both its secured object and the Acl
	 * the checkboxes edit.
	 */
	private TreeGrid<AppliedAcl> appliedAclTreeField;

	public PermissionsLayout(CustomLayoutDef customLayoutDef) {
		super(customLayoutDef);
	}

	@Override
	public void init(CustomLayoutDef customLayoutDef) {
		this.setSizeFull();

		this.mainLayout = new VerticalLayout();
		this.mainLayout.setSizeFull();
		this.mainLayout.setMargin(true);
		this.mainLayout.setSpacing(true);
		// Order matters: the tree's child provider reads roleField, so the combo must exist first.
		// The combo's listener uses the tree, but only fires after init has set it.
		this.addRoleField();
		this.addAppliedAclTreeField();

		this.add(this.mainLayout);
	}

	private void addRoleField() {
		this.roleField = this.componentBuilderFactory.<Role>createComboBoxBuilder()
				.setLabel(messageSource.getMessage("user.roles"))
				.setWidth(25f, Unit.PERCENTAGE)
				.setRenderer(new TextRenderer<Role>(role -> role.getRolename()))
				.build();
		// The renderer draws only the list; the chosen role's text comes from the label generator.
		this.roleField.setItemLabelGenerator(Role::getRolename);
		// The role list is loaded once at init; roles created later appear only in a new layout.
		this.roleField.setItems(this.roleService.findAll().stream().filter(each -> !each.isAdmin()).collect(Collectors.toList()));
		this.roleField.addValueChangeListener(event -> {
			Role selectedRole = event.getValue();
			// The whole tree is reset with the chosen role captured in the lambda. Clearing the
			// combo passes null, which leaves the tree with no rows, since getAppliedAcls builds
			// none without a role.
			this.appliedAclTreeField.setItems(
					this.getAppliedAcls(null, selectedRole),
					item -> this.getAppliedAcls(item, selectedRole));
		});

		this.mainLayout.add(this.roleField);
	}
	
	private void addAppliedAclTreeField() {
		this.appliedAclTreeField = new TreeGrid<>();
		this.appliedAclTreeField.setSizeFull();
		
		// With no role chosen yet the roots are empty, so the tree stays blank until a role is
		// picked.
		this.appliedAclTreeField.setItems(
				this.getAppliedAcls(null, null),
				item -> this.getAppliedAcls(item, this.roleField.getValue()));
		// The hierarchy column shows a type icon followed by a space and the object's name.
		this.appliedAclTreeField.addComponentHierarchyColumn(item -> new Span(this.getIcon(item.getSecuredObject().getSecuredObjectType()), new Text(" " + item.getSecuredObject().getName())))
				.setHeader(this.messageSource.getMessage("permissions.securedObject"));
		this.appliedAclTreeField.addComponentColumn(item -> {
			Checkbox canReadField = new Checkbox();
			// A null permission shows as unticked.
			canReadField.setValue(Optional.ofNullable(item.getReadPermission()).orElse(false));
			// The listener is added after setValue, so setting the initial value does not trigger
			// a save.
			canReadField.addValueChangeListener(event -> {
				item.setReadPermission(event.getValue());
				this.saveAcl(item);
			});
			return canReadField;
		}).setHeader(this.messageSource.getMessage("permissions.read"));
		this.appliedAclTreeField.addComponentColumn(item -> {
			Checkbox canUpdateField = new Checkbox();
			canUpdateField.setValue(Optional.ofNullable(item.getWritePermission()).orElse(false));
			canUpdateField.addValueChangeListener(event -> {
				item.setWritePermission(event.getValue());
				this.saveAcl(item);
			});
			return canUpdateField;
		}).setHeader(this.messageSource.getMessage("permissions.write"));

		// addAndExpand lets the tree take the height left under the combo.
		this.mainLayout.addAndExpand(appliedAclTreeField);
	}
	
	private Icon getIcon(SecuredObjectType securedObjectType) {
		// A null type throws NullPointerException in the switch; any other constant not listed
		// falls to the thin-circle icon.
		switch(securedObjectType) {
		case MENU: return VaadinIcon.MENU.create();
		case TAB: return VaadinIcon.PANEL.create();
		case ENTITY: return VaadinIcon.DATABASE.create();
		default: return VaadinIcon.CIRCLE_THIN.create();
		}
	}
	
	/**
	 * Builds one tree level: root objects when the parent is null, else the parent's children. For
	 * example, with role R and roots A and B where only A has an Acl, the rows are (A, stored Acl)
	 * and (B, new Acl of R).
	 */
	private Collection<AppliedAcl> getAppliedAcls(AppliedAcl parentAppliedAcl, Role role) {
		List<SecuredObject> securedObjects = null;
		if (parentAppliedAcl == null) {
			securedObjects = this.securedObjectRepository.findByParentIsNull();
		} else {
			securedObjects = this.securedObjectRepository.findByParent(parentAppliedAcl.getSecuredObject());
		}

		List<Acl> relatedAcls = null;
		// The query is skipped when there is no role or no objects, and an empty list is used
		// instead.
		if (role != null && !securedObjects.isEmpty()) {
			relatedAcls = this.aclRepository.findByRoleIdAndSecuredObjectIn(role.getId(), securedObjects);
		} else {
			relatedAcls = new ArrayList<>();
		}
		
		// Groups the Acls by their secured object, matched through SecuredObject's equals and
		// hashCode.
		Map<SecuredObject, List<Acl>> relatedAclsMap = new HashMap<>();
		relatedAcls.stream().forEach(relatedAcl -> {
			if (!relatedAclsMap.containsKey(relatedAcl.getSecuredObject())) {
				relatedAclsMap.put(relatedAcl.getSecuredObject(), new ArrayList<>());
			}
			relatedAclsMap.get(relatedAcl.getSecuredObject()).add(relatedAcl);
		});

		List<AppliedAcl> appliedAcls = new ArrayList<>();
		// Rows follow the repository's order of objects; an object with several Acls for the role
		// gives one row per Acl.
		securedObjects.stream().forEach(securedObject -> {
			if (relatedAclsMap.containsKey(securedObject)) {
				relatedAclsMap.get(securedObject).stream()
						.forEach(acl -> {
							appliedAcls.add(new AppliedAcl(securedObject, acl));
						});
			} else if (role != null) {
				// No ACL yet: a new one of the role, stored when a permission is first set.
				Acl acl = new Acl();
				acl.setRole(role);
				appliedAcls.add(new AppliedAcl(securedObject, acl));
			}
		});
		
		return appliedAcls;
	}
	
	private void saveAcl(AppliedAcl appliedAcl) {
		Acl acl = appliedAcl.getAcl();
		// A new Acl gets its secured object on its first save; stored ones keep theirs.
		if (acl.getSecuredObject() == null) {
			acl.setSecuredObject(appliedAcl.getSecuredObject());
		}
		try {
			// Keeping the returned instance makes the next toggle on this row save it, not the
			// unsaved object again.
			appliedAcl.setAcl(this.crudServices.save(acl));
		} catch (CrudException e) {
			// On failure the error is logged and a notice shown; the checkbox and the in-memory
			// Acl keep the new value.
			logger.error(e.getMessage(), e);
			Notification.show(this.messageSource.getMessage("error.general.save"));
		}
	}

	/**
	 * Row model for the tree: the secured object is fixed, while the Acl is replaced after each
	 * save. The permission accessors always act on the current Acl.
	 */
	private class AppliedAcl {
		private final SecuredObject securedObject;
		private Acl acl;

		public AppliedAcl(SecuredObject securedObject, Acl acl) {
			this.securedObject = securedObject;
			this.acl = acl;
		}

		public SecuredObject getSecuredObject() {
			return securedObject;
		}
		
		public Acl getAcl() {
			return acl;
		}
		
		public void setAcl(Acl acl) {
			this.acl = acl;
		}
		
		public Boolean getReadPermission() {
			// Can return null; the checkbox columns show null as false.
			return acl.canRead();
		}

		public void setReadPermission(Boolean readPermission) {
			this.acl.setReadPermission(readPermission);
		}

		public Boolean getWritePermission() {
			return acl.canWrite();
		}

		public void setWritePermission(Boolean writePermission) {
			this.acl.setWritePermission(writePermission);
		}
	}
}
