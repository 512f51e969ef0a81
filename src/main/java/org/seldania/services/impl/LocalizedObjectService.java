package org.seldania.services.impl;

import org.springframework.stereotype.Service;

/**
 * Handed to every layout definition beside the message service; no caller uses a member of it.
 */
@Service
public class LocalizedObjectService {
}
