/*
 * Table layout used for a CrudLayoutDef that names none, since CrudLayoutDef starts with this
 * class as its default; the prototype scope gives a new instance for each request of the bean.
 */
package org.seldania.ui.layout.crud;

import com.vaadin.flow.spring.annotation.SpringComponent;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.BasicModelEntity;
import org.springframework.context.annotation.Scope;

/**
 * The table layout of definitions that name none.
 */
@SpringComponent
@Scope("prototype")
public class DefaultCrudTableLayout<BASIC_MODEL extends BasicModel<ID_TYPE>, ENTITY extends BasicModelEntity<ID_TYPE>, ID_TYPE> extends CrudTableLayout<BASIC_MODEL, ENTITY, ID_TYPE> {

    private static final long serialVersionUID = 1L;

    public DefaultCrudTableLayout(final CrudLayoutDef<BASIC_MODEL, ENTITY> crudLayoutDef) {
        // All construction is left to CrudTableLayout, which receives the definition unchanged.
        super(crudLayoutDef);
    }

}
