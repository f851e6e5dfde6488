// Stand-in for the host platform's API: the type of a DynamicObject (an entity, an entry row or a query row).
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;

public class DynamicObjectType {

    private String name;
    private LocaleString displayName;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
        this.displayName = new LocaleString(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public void addProperty(DynamicProperty property) {
        properties.add(property);
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    /**
     * Resolves a dotted path into the properties it passes through. A field of an entry may be
     * named alone, a reference's id may be written "ref_id", and a multi-select field leads to its
     * rows' fbasedataid. Null when the path names no field of this type.
     */
    public List<DynamicProperty> resolve(String path) {
        List<DynamicProperty> steps = new ArrayList<>();
        DynamicObjectType current = this;
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            if (current == null) {
                return null;
            }
            String fieldName = names[i];
            DynamicProperty property = current.getProperty(fieldName);
            if (property == null && fieldName.endsWith("_id")) {
                DynamicProperty ref = current.getProperty(fieldName.substring(0, fieldName.length() - 3));
                if (ref != null && ref.isReference()) {
                    steps.add(ref);
                    current = referenced(ref);
                    fieldName = "id";
                    property = current == null ? null : current.getProperty("id");
                }
            }
            if (property == null && current != null) {
                List<DynamicProperty> inEntry = current.findInEntries(fieldName);
                if (inEntry == null) {
                    return null;
                }
                steps.addAll(inEntry.subList(0, inEntry.size() - 1));
                property = inEntry.get(inEntry.size() - 1);
            }
            if (property == null) {
                return null;
            }
            steps.add(property);
            if ("mulref".equals(property.getType())) {
                current = property.getItemType();
                if (i + 1 == names.length || current.getProperty(names[i + 1]) == null) {
                    property = current.getProperty("fbasedataid");
                    steps.add(property);
                    current = referenced(property);
                }
            } else if (property.isCollection()) {
                current = property.getItemType();
            } else if (property.isReference()) {
                current = referenced(property);
            } else {
                current = null;
            }
        }
        return steps;
    }

    private List<DynamicProperty> findInEntries(String fieldName) {
        for (IDataEntityProperty p : properties) {
            DynamicProperty entry = (DynamicProperty) p;
            if (!"entry".equals(entry.getType())) {
                continue;
            }
            DynamicProperty field = entry.getItemType().getProperty(fieldName);
            List<DynamicProperty> path = field != null ? new ArrayList<>() : entry.getItemType().findInEntries(fieldName);
            if (path != null) {
                path.add(0, entry);
                if (field != null) {
                    path.add(field);
                }
                return path;
            }
        }
        return null;
    }

    private static DynamicObjectType referenced(DynamicProperty ref) {
        return EntityMetadataCache.getDataEntityType(ref.getRefEntity());
    }
}
