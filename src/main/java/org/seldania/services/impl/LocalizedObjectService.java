package org.seldania.services.impl;

import org.springframework.stereotype.Service;

/**
 * Handed to every layout definition beside the message service; no member is in use yet.
 */
@Service
public class LocalizedObjectService {
}
