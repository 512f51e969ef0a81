/*
 * Registers the permissions screen as a function layout definition whose back office definition
 * opens PermissionsLayout under the id "permissions".
 */
package org.seldania.ui.security.layout;

import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.services.impl.LocalizedObjectService;
import org.seldania.ui.layout.CustomLayoutDef;
import org.seldania.ui.layout.defs.FunctionLayoutDef;
import org.seldania.ui.layout.defs.LayoutDefComponent;

/**
 * The permissions screen. Its id names the screen's MENU secured object.
 */
@LayoutDefComponent
public class PermissionsLayoutDef extends FunctionLayoutDef {

    public PermissionsLayoutDef(final LocalizedMessageService messageSource, final LocalizedObjectService localizedObjectService) {
        super(messageSource, localizedObjectService);
    }

    @Override
    public CustomLayoutDef getBackofficeLayoutDef() {
        // A new definition is built on every call. The title lookup sits in a supplier, so it runs
        // each time the supplier is called rather than once here.
        return CustomLayoutDef.builder().setId("permissions")
                .setNameSupplier(() -> this.messageSource.getMessage("permissions.title"))
                .setLayoutClass(PermissionsLayout.class)
                .build();
    }

}
