/*
 * Spring Data repository of notifications, with only the inherited operations.
 */
package org.seldania.model.repository;

import org.seldania.model.notification.Notification;

public interface NotificationRepository extends BasicModelEntityRepository<Notification, Long> {
}
