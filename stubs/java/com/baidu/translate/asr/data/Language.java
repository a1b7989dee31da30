// Stand-in for the Baidu speech-translation SDK's Language (com.baidu.translate.asr.data), which no
// registry serves: the languages it recognises and speaks.
package com.baidu.translate.asr.data;

import java.util.Arrays;
import java.util.List;

public enum Language {
    Chinese("zh", "中文"),
    English("en", "英语");

    private final String abbreviation;
    private final String language;

    Language(String abbreviation, String language) {
        this.abbreviation = abbreviation;
        this.language = language;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getLanguage() {
        return language;
    }

    public static List<Language> getAsrAvailableLanguages() {
        return Arrays.asList(values());
    }

    public static List<Language> getTtsAvailableLanguages() {
        return Arrays.asList(values());
    }

    public static boolean isTtsAvailable(String abbreviation) {
        for (Language language : getTtsAvailableLanguages()) {
            if (language.abbreviation.equals(abbreviation)) {
                return true;
            }
        }
        return false;
    }
}
