// Stand-in for the host platform's API: writes a DynamicObject, with its entries and references, as JSON and back.
package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.DataStore;

/**
 * An object is a JSON object of its fields: entries and multi-select fields as arrays of rows,
 * dates as epoch milliseconds, multi-language texts as locale-to-text objects (or their text when
 * the full value is not asked for), references as the referenced object (or its id when complex
 * properties are not asked for; an object already being written is written as its id).
 */
public class DcJsonSerializer {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .setNodeFactory(JsonNodeFactory.withExactBigDecimals(true));

    private final DynamicObjectSerializationBinder binder;
    private boolean localeValueFull;
    private boolean serializeComplexProperty;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public void setIsLocaleValueFull(boolean localeValueFull) {
        this.localeValueFull = localeValueFull;
    }

    public void setSerializeComplexProperty(boolean serializeComplexProperty) {
        this.serializeComplexProperty = serializeComplexProperty;
    }

    public String serializeToString(Object dataEntity, Object option) {
        return write((DynamicObject) dataEntity, new HashSet<String>()).toString();
    }

    /** A new object of the binder's type filled from the text. */
    public Object deserializeFromString(String json, Object option) {
        try {
            DynamicObject object = (DynamicObject) binder.getDataEntityType().createInstance();
            read(object, MAPPER.readTree(json));
            return object;
        } catch (IOException e) {
            throw new IllegalArgumentException("not a serialized object: " + json, e);
        }
    }

    private ObjectNode write(DynamicObject object, Set<String> writing) {
        String key = object.getDataEntityType().getName() + "#" + object.getPkValue();
        writing.add(key);
        ObjectNode node = MAPPER.createObjectNode();
        for (IDataEntityProperty p : object.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            Object value = object.get(property.getName());
            if (property.isCollection()) {
                ArrayNode rows = node.putArray(property.getName());
                for (DynamicObject row : object.getDynamicObjectCollection(property.getName())) {
                    rows.add(write(row, writing));
                }
            } else if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                boolean whole = serializeComplexProperty
                        && !writing.contains(ref.getDataEntityType().getName() + "#" + ref.getPkValue());
                node.set(property.getName(), whole ? write(ref, writing) : MAPPER.valueToTree(ref.getPkValue()));
            } else if (value instanceof Date) {
                node.put(property.getName(), ((Date) value).getTime());
            } else if (value instanceof LocaleString && !localeValueFull) {
                node.put(property.getName(), value.toString());
            } else {
                node.set(property.getName(), MAPPER.valueToTree(value));
            }
        }
        writing.remove(key);
        return node;
    }

    private void read(DynamicObject object, JsonNode node) throws IOException {
        DynamicObjectType type = object.getDataEntityType();
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            DynamicProperty property = type.getProperty(field.getKey());
            JsonNode value = field.getValue();
            if (property == null) {
                continue;
            }
            if (property.isCollection()) {
                for (JsonNode row : value) {
                    read(object.getDynamicObjectCollection(property.getName()).addNew(), row);
                }
            } else if (value.isNull()) {
                object.set(property.getName(), null);
            } else {
                object.set(property.getName(), valueOf(property, value));
            }
        }
    }

    private Object valueOf(DynamicProperty property, JsonNode value) throws IOException {
        switch (property.getType()) {
            case "ref":
                DynamicObjectType refType = EntityMetadataCache.getDataEntityType(property.getRefEntity());
                if (!value.isObject() || refType == null) {
                    return MAPPER.treeToValue(value, Object.class);
                }
                DynamicObject ref = (DynamicObject) refType.createInstance();
                read(ref, value);
                return ref;
            case "localestring":
                return value.isObject() ? MAPPER.treeToValue(value, LocaleString.class) : value.asText();
            case "date":
                return new Date(value.asLong());
            case "decimal":
                return new BigDecimal(value.asText());
            case "long":
                return value.asLong();
            case "integer":
                return value.asInt();
            case "boolean":
                return DataStore.isTrue(value.asText());
            case "text":
                return value.asText();
            default:
                return MAPPER.treeToValue(value, Object.class);
        }
    }
}
