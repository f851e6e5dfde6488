// Stand-in for the host platform's API: a field of an entity type read from its metadata file.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String type;
    private final String refEntity;
    private final LocaleString displayName;
    private final boolean required;
    private final DynamicObjectType itemType;

    /**
     * type is text, integer, long, decimal, boolean, date, localestring, ref, mulref, entry or ""
     * (untyped); refEntity names the referenced entity of ref and mulref; itemType is the row type
     * of entry and mulref.
     */
    public DynamicProperty(String name, String type, String refEntity, String caption, boolean required,
                           DynamicObjectType itemType) {
        this.name = name;
        this.type = type;
        this.refEntity = refEntity;
        this.displayName = new LocaleString(caption == null ? name : caption);
        this.required = required;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public boolean isRequired() {
        return required;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public boolean isReference() {
        return "ref".equals(type);
    }

    public boolean isCollection() {
        return itemType != null;
    }

    /**
     * The value a new object holds: 0, false, "", BigDecimal.ZERO, an empty collection or null.
     */
    public Object defaultValue() {
        switch (type) {
            case "text":
            case "localestring":
                return "";
            case "integer":
                return 0;
            case "long":
                return 0L;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "entry":
            case "mulref":
                return new DynamicObjectCollection(itemType);
            default:
                return null;
        }
    }
}
