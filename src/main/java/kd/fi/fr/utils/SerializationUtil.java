/*
 * Turns a DynamicObject into JSON text and back with DcJsonSerializer, set up the same way in both
 * directions: full locale values, complex properties, and non-database properties included.
 * Reading needs the MainEntityType to build the binder.
 */
package kd.fi.fr.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.entity.MainEntityType;

public class SerializationUtil {

	/**
	 * 动态实体序列化为String数据
	 * 
	 * @param obj 动态实体
	 * @return 序列化后的字符串
	 */
	public static String toDynamicObjectJson(DynamicObject obj) {
		// obj must be non-null; its own type builds the binder.
		DynamicObjectType type = obj.getDynamicObjectType();
		DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(type);
		DcJsonSerializer jser = new DcJsonSerializer(binder);
		jser.setIsLocaleValueFull(true);
		jser.setSerializeComplexProperty(true);
		// Set on the binder before serializeToString, the call that uses it.
		binder.setOnlyDbProperty(false);
		return jser.serializeToString(obj, null);
	}

	/**
	 * 将String数据反序列化动态实体
	 * 
	 * @param value 序列化后的字符串
	 * @param entityType 实体类型
	 * @return 动态实体
	 */
	public static DynamicObject fromDynamicString(String value, MainEntityType entityType) {
		// These settings must match toDynamicObjectJson so a string it produced reads back with
		// the same properties.
		DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(entityType);
		DcJsonSerializer jser = new DcJsonSerializer(binder);
		jser.setIsLocaleValueFull(true);
		jser.setSerializeComplexProperty(true);
		binder.setOnlyDbProperty(false);
		return (DynamicObject) jser.deserializeFromString(value, null);
	}
}
