package org.seldania.model.enums;

/**
 * Kinds of secured objects; see SecuredObject for how each is named.
 */
public enum SecuredObjectType {
    MENU, TAB, ENTITY
}
