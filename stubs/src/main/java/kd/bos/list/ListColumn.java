// Stand-in for the host platform's API: a plain list column showing one field (path) of the entity.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Plain mutable column that implements IListColumn; its setters store values without checks, and
 * visible is an int.
 */
public class ListColumn implements IListColumn {

    private String key;
    private LocaleString caption;
    private String listFieldKey;
    private String fieldName;
    private int seq;
    private int visible;

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }
}
