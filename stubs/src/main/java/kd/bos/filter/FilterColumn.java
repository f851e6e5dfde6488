// Stand-in for the host platform's API: a filter column of a list's filter area.
package kd.bos.filter;

import kd.bos.dataentity.entity.LocaleString;

public class FilterColumn {

    private final String key;
    private LocaleString caption;

    public FilterColumn(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
