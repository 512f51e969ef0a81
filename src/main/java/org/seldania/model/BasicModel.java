package org.seldania.model;

/**
 * Anything shown as a grid row: entities and read-only views alike. A null id means "not saved yet".
 */
public interface BasicModel<ID> {

    ID getId();

}
