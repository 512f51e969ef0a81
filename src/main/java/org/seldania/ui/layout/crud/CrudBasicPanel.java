package org.seldania.ui.layout.crud;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasText;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

import org.seldania.services.impl.LocalizedMessageService;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * One tab of a details layout. The name is the tab caption and the security id names the TAB
 * secured object that decides whether the panel is editable. HasText lets the panel builder take
 * the text mix-in.
 */
public abstract class CrudBasicPanel extends VerticalLayout implements HasText {

    private static final long serialVersionUID = 1L;

    @Autowired
    protected LocalizedMessageService messageSource;

    private String name;

    private String securityId;

    public abstract void setVisible(Component component, boolean visible);

    /**
     * Called after the details layout has loaded a target object.
     */
    public abstract void updateFields();

    public abstract void setParentDetailsLayout(CrudDetailsLayout<?> parentDetailsLayout);

    /**
     * Whether the panel's tab shows while creating a new object or while editing one.
     */
    public abstract boolean isVisible(boolean isCreation);

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getSecurityId() {
        return this.securityId;
    }

    public void setSecurityId(final String securityId) {
        this.securityId = securityId;
    }

}
