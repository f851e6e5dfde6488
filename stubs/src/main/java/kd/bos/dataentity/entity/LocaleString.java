// Stand-in for the host platform's API: a multi-language text, locale to text, shown in the default locale.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_LOCALE = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String text) {
        put(DEFAULT_LOCALE, text);
    }

    @Override
    public String toString() {
        String text = get(DEFAULT_LOCALE);
        if (text == null && !isEmpty()) {
            text = values().iterator().next();
        }
        return text == null ? "" : text;
    }
}
