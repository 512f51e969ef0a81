/*
 * The two kinds of access, reading and writing, that ACLs flag.
 */
package org.seldania.model.enums;

public enum Permission {
    READ, WRITE
}
