package org.seldania.services.impl;

import java.text.MessageFormat;
import java.util.Locale;

import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedMessage;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.model.repository.LocalizedMessageRepository;
import org.seldania.services.session.SessionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * The texts of the user interface, from the LocalizedMessage rows, in the session's locale or else
 * the default language's.
 */
@Service
public class LocalizedMessageService {

    @Autowired
    private LocalizedMessageRepository localizedMessageRepository;

    @Autowired
    private LanguageRepository languageRepository;

    @Autowired
    private SessionContext sessionContext;

    /**
     * The text in the current locale, else in the default language. A key without a text gives
     * "!key!", so the gap shows on screen instead of failing.
     */
    public String getMessage(final String key) {
        final LocalizedString value = this.getLocalizedMessage(key).getValue();
        final String text = value.get(this.getLocale());
        final String fallback = text != null ? text : value.get(this.getDefaultLocale());
        return fallback != null ? fallback : "!" + key + "!";
    }

    /**
     * With arguments the text is a MessageFormat pattern ({0}, {1}...); without (or null), it is
     * returned as it is.
     */
    public String getMessage(final String key, final Object... args) {
        return args == null || args.length == 0 ? this.getMessage(key)
                : new MessageFormat(this.getMessage(key), this.getLocale()).format(args);
    }

    /**
     * The message of the key with the field's own message as argument {0}, e.g. "required.field".
     */
    public String getMessageForField(final String key, final String fieldKey) {
        return this.getMessage(key, this.getMessage(fieldKey));
    }

    /**
     * The row of the key; never null: for an unknown key, an empty message flagged as missing.
     */
    public LocalizedMessage getLocalizedMessage(final String key) {
        final LocalizedMessage message = this.localizedMessageRepository.findByKey(key);
        if (message != null) {
            return message;
        }
        final LocalizedMessage missing = new LocalizedMessage();
        missing.setKey(key);
        missing.setValue(new LocalizedString());
        missing.setMissing(true);
        return missing;
    }

    public Locale getLocale() {
        // Outside a request (start-up, background threads) there is no session to ask.
        final Locale sessionLocale = RequestContextHolder.getRequestAttributes() == null ? null : this.sessionContext.getCurrentLocale();
        return sessionLocale != null ? sessionLocale : this.getDefaultLocale();
    }

    private Locale getDefaultLocale() {
        final Language language = this.languageRepository.findByDefaultLanguageTrue();
        return language == null ? Locale.getDefault() : new Locale(language.getLanguageCode(), language.getCountryCode());
    }

}
