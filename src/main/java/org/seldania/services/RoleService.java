/*
 * Lists roles straight from RoleRepository, with no filtering, ordering or caching added on top,
 * for callers that need every role.
 */
package org.seldania.services;

import java.util.List;

import org.seldania.model.entity.Role;
import org.seldania.model.repository.RoleRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RoleService {

    @Autowired
    private RoleRepository roleRepository;

    public List<Role> findAll() {
        return this.roleRepository.findAll();
    }

}
