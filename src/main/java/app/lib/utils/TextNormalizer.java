package app.lib.utils;

/**
 * Normalizes text typed for a work: unifies line breaks and full-width spaces and trims the ends.
 * Punctuation stays, because the subtitle writers split sentences on it.
 */
public class TextNormalizer {

    /**
     * "\r\n" is replaced first so it becomes one "\n", not two, and full-width spaces become ASCII
     * so trim strips them.
     */
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r\n", "\n").replace('\r', '\n').replace('\u3000', ' ').trim();
    }
}
