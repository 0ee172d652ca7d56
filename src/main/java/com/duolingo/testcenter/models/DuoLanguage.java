/*
 * Maps language codes to the listed languages with a linear, case-insensitive scan over the
 * values; unknown or null input gives null.
 */
package com.duolingo.testcenter.models;

import java.util.Locale;

/**
 * The languages the app has names for (string resources "language_" + abbreviation).
 */
public enum DuoLanguage {
    ENGLISH("en"),
    SPANISH("es"),
    FRENCH("fr"),
    GERMAN("de"),
    ITALIAN("it"),
    PORTUGUESE("pt"),
    DUTCH("nl"),
    RUSSIAN("ru"),
    CHINESE("zh"),
    JAPANESE("ja");

    private final String abbreviation;

    DuoLanguage(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    /**
     * The language of a locale, by its language code; null when the app has no such language.
     */
    public static DuoLanguage fromLocale(Locale locale) {
        // Only the locale's language code is used, so Locale("pt", "BR") gives PORTUGUESE.
        return locale != null ? fromAbbrev(locale.getLanguage()) : null;
    }

    /**
     * The language with the given abbreviation (e.g. "en"); null when there is none.
     */
    public static DuoLanguage fromAbbrev(String abbreviation) {
        for (DuoLanguage language : values()) {
            // Case-insensitive, so "EN" also finds ENGLISH; a null abbreviation matches nothing,
            // because equalsIgnoreCase(null) is false.
            if (language.abbreviation.equalsIgnoreCase(abbreviation)) {
                return language;
            }
        }
        return null;
    }
}
