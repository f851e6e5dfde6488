// Stand-in for the host platform's API: entity types read from the metadata files metadata/<entity>.json.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    /**
     * The entity's type, or null when no metadata file names it.
     */
    public static synchronized MainEntityType getDataEntityType(String entityName) {
        if (entityName == null) {
            return null;
        }
        if (!TYPES.containsKey(entityName)) {
            TYPES.put(entityName, read(entityName));
        }
        return TYPES.get(entityName);
    }

    private static MainEntityType read(String entityName) {
        JsonNode root = readFile(entityName);
        if (root == null) {
            return null;
        }
        MainEntityType type = new MainEntityType(entityName);
        type.setDisplayName(new LocaleString(root.path("caption").asText(entityName)));
        JsonNode fields = root.get("fields");
        if (root.has("shares")) {
            String shared = root.get("shares").asText();
            type.setStoreName(shared);
            fields = readFile(shared).get("fields");
        }
        addFields(type, fields);
        return type;
    }

    private static JsonNode readFile(String entityName) {
        InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + entityName + ".json");
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            return new ObjectMapper().readTree(stream);
        } catch (IOException e) {
            throw new IllegalStateException("metadata of " + entityName + " is unreadable", e);
        }
    }

    /**
     * Adds id and each field: "type[!] caption" (! marks a required field) or, for an entry, an
     * object of its fields.
     */
    private static void addFields(DynamicObjectType type, JsonNode fields) {
        if (fields == null || !fields.has("id")) {
            type.addProperty(new DynamicProperty("id", "long", null, "ID", false, null));
        }
        if (fields == null) {
            return;
        }
        Iterator<Map.Entry<String, JsonNode>> it = fields.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> field = it.next();
            String name = field.getKey();
            if (field.getValue().isObject()) {
                DynamicObjectType rowType = new DynamicObjectType(name);
                addFields(rowType, field.getValue());
                type.addProperty(new DynamicProperty(name, "entry", null, name, false, rowType));
                continue;
            }
            String text = field.getValue().asText().trim();
            int space = text.indexOf(' ');
            String kind = space < 0 ? text : text.substring(0, space);
            String caption = space < 0 ? name : text.substring(space + 1).trim();
            boolean required = kind.endsWith("!");
            if (required) {
                kind = kind.substring(0, kind.length() - 1);
            }
            String refEntity = null;
            DynamicObjectType itemType = null;
            int colon = kind.indexOf(':');
            if (colon > 0) {
                refEntity = kind.substring(colon + 1);
                kind = kind.substring(0, colon);
            }
            if ("mulref".equals(kind)) {
                itemType = new DynamicObjectType(name);
                itemType.addProperty(new DynamicProperty("id", "long", null, "ID", false, null));
                itemType.addProperty(new DynamicProperty("fbasedataid", "ref", refEntity, caption, false, null));
            }
            type.addProperty(new DynamicProperty(name, kind, refEntity, caption, required, itemType));
        }
    }
}
