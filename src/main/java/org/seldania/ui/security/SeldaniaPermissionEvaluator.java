/*
 * Spring Security permission evaluator in which both hasPermission overloads ignore every argument
 * and answer true.
 */
package org.seldania.ui.security;

import java.io.Serializable;

import org.springframework.security.access.PermissionEvaluator;
import org.springframework.security.core.Authentication;

/**
 * Gives full permissions to everything.
 */
public class SeldaniaPermissionEvaluator implements PermissionEvaluator {
	@Override
	public boolean hasPermission(Authentication authentication, Object targetDomainObject, Object permission) {
		// Returns true even for a null authentication, target or permission.
		return true;
	}

	@Override
	public boolean hasPermission(Authentication authentication, Serializable targetId, String targetType, Object permission) {
		return true;
	}
}
