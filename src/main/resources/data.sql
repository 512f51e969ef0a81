-- Seed data, loaded after Hibernate has created the schema. Ids are generated (identity
-- columns), so rows refer to each other through sub-selects.

-- languages: Catalan is the default
insert into language (version, name, language_code, country_code, active, default_language) values
(0, 'Català', 'ca', 'ES', true, true),
(0, 'Español', 'es', 'ES', true, false),
(0, 'English', 'en', 'GB', true, false);

-- users admin/admin (admin role) and user/user (non-admin role); passwords are BCrypt hashes
insert into role (version, rolename, admin) values
(0, 'admin', true),
(0, 'user', false);
insert into users (version, username, password, language_id) values
(0, 'admin', '$2a$10$eL/1KrtA8nB/U7my/reSbePnClmLYCwgMZJLIy8WTsyTEJyuGyhsC', (select id from language where language_code = 'ca')),
(0, 'user', '$2a$10$V4NY0azyJ35HvTwiHMVA/eLPM9H9wFIBo8k3FeFXKfcXQMR.BVgNe', (select id from language where language_code = 'ca'));
-- each user gets the role of the same name
insert into users_roles (user_id, roles_id)
select u.id, r.id from users u join role r on r.rolename = u.username;

-- menu entries (named by menu item id) under the CONFIGURATION group, readable and writable by the non-admin role
insert into secured_object (version, name, secured_object_type) values
(0, 'CONFIGURATION', 'MENU');
insert into secured_object (version, name, secured_object_type, parent_id)
select 0, item.name, 'MENU', menu_group.id
from (values ('language'), ('localizedMessage'), ('binaryResource'), ('notification'), ('permissions')) item(name), secured_object menu_group
where menu_group.name = 'CONFIGURATION';
insert into acl (version, role_id, secured_object_id, read_permission, write_permission)
select 0, r.id, s.id, true, true from role r, secured_object s
where r.rolename = 'user' and s.secured_object_type = 'MENU';

-- messages of the screens: {"language code": text}; {0} marks MessageFormat arguments, %d String.format ones
insert into localized_message (version, message_key, message_value) values
(0, 'action.add', '{"ca": "Afegir", "es": "Añadir", "en": "Add"}'),
(0, 'action.apply', '{"ca": "Aplicar", "es": "Aplicar", "en": "Apply"}'),
(0, 'action.bulkInsert', '{"ca": "Enviament massiu", "es": "Envío masivo", "en": "Bulk send"}'),
(0, 'action.cancel', '{"ca": "Cancel·lar", "es": "Cancelar", "en": "Cancel"}'),
(0, 'action.close', '{"ca": "Tancar", "es": "Cerrar", "en": "Close"}'),
(0, 'action.delete', '{"ca": "Esborrar", "es": "Borrar", "en": "Delete"}'),
(0, 'action.linkMore', '{"ca": "Enllaçar més", "es": "Enlazar más", "en": "Link more"}'),
(0, 'action.login', '{"ca": "Accedir", "es": "Acceder", "en": "Log in"}'),
(0, 'action.logout', '{"ca": "Sortir", "es": "Salir", "en": "Log out"}'),
(0, 'action.purge', '{"ca": "Purgar", "es": "Purgar", "en": "Purge"}'),
(0, 'action.recreate', '{"ca": "Recrear imatges", "es": "Recrear imágenes", "en": "Recreate images"}'),
(0, 'action.save', '{"ca": "Desar", "es": "Guardar", "en": "Save"}'),
(0, 'action.search', '{"ca": "Cercar", "es": "Buscar", "en": "Search"}'),
(0, 'action.selectFile', '{"ca": "Seleccionar fitxer", "es": "Seleccionar fichero", "en": "Select file"}'),
(0, 'action.switchView', '{"ca": "Canviar vista", "es": "Cambiar vista", "en": "Switch view"}'),
(0, 'action.unlink', '{"ca": "Desenllaçar", "es": "Desenlazar", "en": "Unlink"}'),
(0, 'binaryresource.description', '{"ca": "Descripció", "es": "Descripción", "en": "Description"}'),
(0, 'binaryresource.fileLength', '{"ca": "Mida", "es": "Tamaño", "en": "Size"}'),
(0, 'binaryresource.fileName', '{"ca": "Nom del fitxer", "es": "Nombre del fichero", "en": "File name"}'),
(0, 'binaryresource.images', '{"ca": "Imatges", "es": "Imágenes", "en": "Images"}'),
(0, 'binaryresource.mimeType', '{"ca": "Tipus MIME", "es": "Tipo MIME", "en": "MIME type"}'),
(0, 'binaryresource.timeStamp', '{"ca": "Data", "es": "Fecha", "en": "Date"}'),
(0, 'binaryresourceimage.fileLength', '{"ca": "Mida", "es": "Tamaño", "en": "Size"}'),
(0, 'binaryresourceimage.mimeType', '{"ca": "Tipus MIME", "es": "Tipo MIME", "en": "MIME type"}'),
(0, 'binaryresourceimage.name', '{"ca": "Nom", "es": "Nombre", "en": "Name"}'),
(0, 'binaryresourceimage.size', '{"ca": "Format", "es": "Formato", "en": "Format"}'),
(0, 'boolean.no', '{"ca": "No", "es": "No", "en": "No"}'),
(0, 'boolean.undefined', '{"ca": "Indefinit", "es": "Indefinido", "en": "Undefined"}'),
(0, 'boolean.yes', '{"ca": "Sí", "es": "Sí", "en": "Yes"}'),
(0, 'dialog.areyousure.close', '{"ca": "Hi ha canvis sense desar. Vols tancar igualment?", "es": "Hay cambios sin guardar. ¿Quieres cerrar igualmente?", "en": "There are unsaved changes. Close anyway?"}'),
(0, 'dialog.close', '{"ca": "Tancar", "es": "Cerrar", "en": "Close"}'),
(0, 'dialog.delete.caption', '{"ca": "Esborrar", "es": "Borrar", "en": "Delete"}'),
(0, 'dialog.delete.message', '{"ca": "Vols esborrar els %d elements seleccionats?", "es": "¿Quieres borrar los %d elementos seleccionados?", "en": "Delete the %d selected items?"}'),
(0, 'dialog.no', '{"ca": "No", "es": "No", "en": "No"}'),
(0, 'dialog.yes', '{"ca": "Sí", "es": "Sí", "en": "Yes"}'),
(0, 'dialog.purge.caption', '{"ca": "Purgar recursos", "es": "Purgar recursos", "en": "Purge resources"}'),
(0, 'dialog.purge.empty', '{"ca": "No hi ha cap recurs per purgar", "es": "No hay ningún recurso para purgar", "en": "There are no resources to purge"}'),
(0, 'dialog.purge.finished', '{"ca": "Recursos purgats", "es": "Recursos purgados", "en": "Resources purged"}'),
(0, 'dialog.purge.message', '{"ca": "Vols esborrar els {0} recursos que ja no es fan servir?", "es": "¿Quieres borrar los {0} recursos que ya no se usan?", "en": "Delete the {0} resources no longer used?"}'),
(0, 'dialog.recreate.caption', '{"ca": "Recrear imatges", "es": "Recrear imágenes", "en": "Recreate images"}'),
(0, 'dialog.recreate.finished', '{"ca": "Imatges recreades", "es": "Imágenes recreadas", "en": "Images recreated"}'),
(0, 'dialog.recreate.message', '{"ca": "Vols recrear totes les imatges?", "es": "¿Quieres recrear todas las imágenes?", "en": "Recreate all images?"}'),
(0, 'error.general.add', '{"ca": "No s''ha pogut afegir", "es": "No se ha podido añadir", "en": "Could not add"}'),
(0, 'error.general.remove', '{"ca": "No s''ha pogut esborrar", "es": "No se ha podido borrar", "en": "Could not delete"}'),
(0, 'error.general.save', '{"ca": "No s''ha pogut desar", "es": "No se ha podido guardar", "en": "Could not save"}'),
(0, 'error.general.search', '{"ca": "No s''ha pogut cercar", "es": "No se ha podido buscar", "en": "Could not search"}'),
(0, 'error.internal', '{"ca": "Error intern", "es": "Error interno", "en": "Internal error"}'),
(0, 'form.basic.info', '{"ca": "Informació bàsica", "es": "Información básica", "en": "Basic information"}'),
(0, 'form.permissions', '{"ca": "Permisos", "es": "Permisos", "en": "Permissions"}'),
(0, 'general.emptySelection', '{"ca": "No hi ha cap element seleccionat", "es": "No hay ningún elemento seleccionado", "en": "No item selected"}'),
(0, 'generic.entity.id', '{"ca": "Id", "es": "Id", "en": "Id"}'),
(0, 'info.action.saved.entity', '{"ca": "Desat", "es": "Guardado", "en": "Saved"}'),
(0, 'language.active', '{"ca": "Actiu", "es": "Activo", "en": "Active"}'),
(0, 'language.code', '{"ca": "Codi", "es": "Código", "en": "Code"}'),
(0, 'language.countryCode', '{"ca": "Codi de país", "es": "Código de país", "en": "Country code"}'),
(0, 'language.default', '{"ca": "Per defecte", "es": "Por defecto", "en": "Default"}'),
(0, 'language.name', '{"ca": "Nom", "es": "Nombre", "en": "Name"}'),
(0, 'login.password', '{"ca": "Contrasenya", "es": "Contraseña", "en": "Password"}'),
(0, 'login.user', '{"ca": "Usuari", "es": "Usuario", "en": "User"}'),
(0, 'notification.bulk.recipients', '{"ca": "Destinataris", "es": "Destinatarios", "en": "Recipients"}'),
(0, 'notification.bulk.result', '{"ca": "Notificacions: {0}, enviades: {1}, errors: {2}", "es": "Notificaciones: {0}, enviadas: {1}, errores: {2}", "en": "Notifications: {0}, sent: {1}, errors: {2}"}'),
(0, 'notification.bulk.title', '{"ca": "Enviament massiu de notificacions", "es": "Envío masivo de notificaciones", "en": "Bulk notification"}'),
(0, 'notification.creationDate', '{"ca": "Data de creació", "es": "Fecha de creación", "en": "Created"}'),
(0, 'notification.errorMessage', '{"ca": "Missatge d''error", "es": "Mensaje de error", "en": "Error message"}'),
(0, 'notification.language', '{"ca": "Idioma", "es": "Idioma", "en": "Language"}'),
(0, 'notification.notificationSystem', '{"ca": "Sistema", "es": "Sistema", "en": "System"}'),
(0, 'notification.notificationSystem.EMAIL', '{"ca": "Correu electrònic", "es": "Correo electrónico", "en": "Email"}'),
(0, 'notification.notificationSystem.PUSH', '{"ca": "Notificació push", "es": "Notificación push", "en": "Push notification"}'),
(0, 'notification.readDate', '{"ca": "Data de lectura", "es": "Fecha de lectura", "en": "Read"}'),
(0, 'notification.sentDate', '{"ca": "Data d''enviament", "es": "Fecha de envío", "en": "Sent"}'),
(0, 'notification.text', '{"ca": "Text", "es": "Texto", "en": "Text"}'),
(0, 'notification.title', '{"ca": "Títol", "es": "Título", "en": "Title"}'),
(0, 'notification.user', '{"ca": "Usuari", "es": "Usuario", "en": "User"}'),
(0, 'permissions.read', '{"ca": "Lectura", "es": "Lectura", "en": "Read"}'),
(0, 'permissions.securedObject', '{"ca": "Objecte protegit", "es": "Objeto protegido", "en": "Secured object"}'),
(0, 'permissions.write', '{"ca": "Escriptura", "es": "Escritura", "en": "Write"}'),
(0, 'required.field', '{"ca": "El camp {0} és obligatori", "es": "El campo {0} es obligatorio", "en": "{0} is required"}'),
(0, 'snapshots.actions.compare', '{"ca": "Comparar", "es": "Comparar", "en": "Compare"}'),
(0, 'snapshots.comparer.attribute', '{"ca": "Atribut", "es": "Atributo", "en": "Attribute"}'),
(0, 'snapshots.comparer.attribute.translated.false', '{"ca": "No", "es": "No", "en": "No"}'),
(0, 'snapshots.comparer.attribute.translated.true', '{"ca": "Sí", "es": "Sí", "en": "Yes"}'),
(0, 'snapshots.comparer.left', '{"ca": "Versió triada", "es": "Versión elegida", "en": "Chosen version"}'),
(0, 'snapshots.comparer.legend.equal', '{"ca": "Igual", "es": "Igual", "en": "Equal"}'),
(0, 'snapshots.comparer.legend.erased', '{"ca": "Esborrat", "es": "Borrado", "en": "Erased"}'),
(0, 'snapshots.comparer.legend.modified', '{"ca": "Modificat", "es": "Modificado", "en": "Modified"}'),
(0, 'snapshots.comparer.legend.new', '{"ca": "Nou", "es": "Nuevo", "en": "New"}'),
(0, 'snapshots.comparer.right', '{"ca": "Versió actual", "es": "Versión actual", "en": "Current version"}'),
(0, 'snapshots.filter.equal', '{"ca": "Iguals", "es": "Iguales", "en": "Equal"}'),
(0, 'snapshots.filter.erased', '{"ca": "Esborrats", "es": "Borrados", "en": "Erased"}'),
(0, 'snapshots.filter.modified', '{"ca": "Modificats", "es": "Modificados", "en": "Modified"}'),
(0, 'snapshots.filter.new', '{"ca": "Nous", "es": "Nuevos", "en": "New"}'),
(0, 'snapshots.title', '{"ca": "Versions", "es": "Versiones", "en": "Versions"}'),
(0, 'snapshots.version.action', '{"ca": "Acció", "es": "Acción", "en": "Action"}'),
(0, 'snapshots.version.action.created', '{"ca": "Creat", "es": "Creado", "en": "Created"}'),
(0, 'snapshots.version.action.deleted', '{"ca": "Esborrat", "es": "Borrado", "en": "Deleted"}'),
(0, 'snapshots.version.action.modified', '{"ca": "Modificat", "es": "Modificado", "en": "Modified"}'),
(0, 'snapshots.version.author', '{"ca": "Autor", "es": "Autor", "en": "Author"}'),
(0, 'snapshots.version.number', '{"ca": "Versió", "es": "Versión", "en": "Version"}'),
(0, 'snapshots.version.timestamp', '{"ca": "Data", "es": "Fecha", "en": "Date"}'),
(0, 'table.binaryResource', '{"ca": "Recursos binaris", "es": "Recursos binarios", "en": "Binary resources"}'),
(0, 'table.binaryResourceImage', '{"ca": "Imatges", "es": "Imágenes", "en": "Images"}'),
(0, 'table.languages', '{"ca": "Idiomes", "es": "Idiomas", "en": "Languages"}'),
(0, 'table.localizedMessages', '{"ca": "Missatges", "es": "Mensajes", "en": "Messages"}'),
(0, 'table.notification', '{"ca": "Notificacions", "es": "Notificaciones", "en": "Notifications"}'),
(0, 'user.roles', '{"ca": "Rol", "es": "Rol", "en": "Role"}'),
(0, 'validation.error', '{"ca": "Hi ha camps amb errors", "es": "Hay campos con errores", "en": "Some fields have errors"}'),
(0, 'warning.selection.empty', '{"ca": "No hi ha cap element seleccionat", "es": "No hay ningún elemento seleccionado", "en": "No item selected"}'),
(0, 'language.id', '{"ca": "Identificador", "es": "Identificador", "en": "Id"}'),
(0, 'language.version', '{"ca": "Versió", "es": "Versión", "en": "Version"}'),
(0, 'language.languageCode', '{"ca": "Codi d''idioma", "es": "Código de idioma", "en": "Language code"}'),
(0, 'language.defaultLanguage', '{"ca": "Per defecte", "es": "Por defecto", "en": "Default"}'),
(0, 'notification.id', '{"ca": "Identificador", "es": "Identificador", "en": "Id"}'),
(0, 'notification.version', '{"ca": "Versió", "es": "Versión", "en": "Version"}'),
(0, 'notification.username', '{"ca": "Usuari", "es": "Usuario", "en": "User"}'),
(0, 'application.title', '{"ca": "Backoffice", "es": "Backoffice", "en": "Backoffice"}'),
(0, 'menu.group.CONFIGURATION', '{"ca": "Configuració", "es": "Configuración", "en": "Configuration"}'),
(0, 'localizedmessage.key', '{"ca": "Clau", "es": "Clave", "en": "Key"}'),
(0, 'localizedmessage.value', '{"ca": "Valor", "es": "Valor", "en": "Value"}'),
(0, 'binaryresource.file', '{"ca": "Fitxer", "es": "Fichero", "en": "File"}'),
(0, 'permissions.title', '{"ca": "Permisos", "es": "Permisos", "en": "Permissions"}');

-- binary resources and notifications
-- the binary resources grid reads this view (BinaryResourceTableView); image names are a comma list
create or replace view binary_resource_table_view as
select r.id, r.file_name, r.description, r.file_length, r.mime_type, r.time_stamp,
       listagg(i.name, ',') within group (order by i.name) as image_names
from binary_resource r left join binary_resource_image i on i.binary_resource_id = r.id
group by r.id, r.file_name, r.description, r.file_length, r.mime_type, r.time_stamp;

insert into notification (version, title, text, username, language_id, notification_system, creation_date)
select 0, 'Benvinguda', 'Benvinguda al back office.', 'admin', id, 'EMAIL', current_timestamp from language where language_code = 'ca';
insert into notification (version, title, text, username, language_id, notification_system, creation_date, sent_date)
select 0, 'Welcome', 'Welcome to the back office.', 'user', id, 'PUSH', current_timestamp, current_timestamp from language where language_code = 'en';

-- adding is off on the binary resources screen, so one image is seeded for its form to open
insert into binary_resource (version, file_name, mime_type, file_length, description, time_stamp, contents)
values (0, 'red.png', 'image/png', 73, 'Red square', current_timestamp, X'89504e470d0a1a0a0000000d494844520000000400000004080200000026930929000000104944415478da6338212707470cc47100b1631041d34acc0d0000000049454e44ae426082');
