/*
 * Gives screens one entry point for listing the entities of any model class: the class selects a
 * service from ServiceManager, and that service's findAll supplies the list, with nothing cached
 * in between.
 */
package org.seldania.services;

import java.util.List;

import org.seldania.model.entity.Model;
import org.seldania.services.impl.ServiceManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DatasourceServices {

    @Autowired
    private ServiceManager serviceManager;

    /**
     * All entities of the class, read again on every call.
     */
    public <T extends Model> List<T> getAll(final Class<T> entityClass) {
        return this.serviceManager.getService(entityClass).findAll();
    }

}
