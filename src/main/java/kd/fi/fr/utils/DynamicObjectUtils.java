/*
 * Helpers for reading, copying, looking up and converting DynamicObject data. The typed getters
 * share one guard: a null object, a key missing from the object's type, or a null value each give
 * a default (0, empty string, false, BigDecimal.ZERO or null) instead of an exception.
 * copyProperties copies properties matched by name, with an optional ignore set and a rename map.
 * The lookup methods delegate to BusinessDataServiceHelper or QueryServiceHelper and load only the
 * id field.
 */
package kd.fi.fr.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 基本资料工具类
 */
public class DynamicObjectUtils {

	public final static String BOS_ASSISTANTDATA_DETAIL = "bos_assistantdata_detail";

	/**
	 * 表单字段取值
	 * 
	 * @param data
	 * @param name
	 * @return
	 */
	public static Object getDynamicObjectID(DynamicObject data, String name) {
		// data must not be null; the result is the referenced object's id, or null when the
		// reference field is empty.
		DynamicObject ob = data.getDynamicObject(name);
		if (ob == null)
			return null;
		return ob.get("id");
	}

	/**
	 * 判断是否为新建数据
	 * 
	 * @param data
	 * @return
	 */
	public static boolean isNewCreate(DynamicObject data) {
		// True when the entity state says the object was not loaded from the database, such as one
		// just created in memory.
		return !data.getDataEntityState().getFromDatabase();
	}

	/**
	 * 赋值除id外的属性
	 * 
	 * @param toObj
	 * @param fromObj
	 */
	public static void copyPropertiesWithOutId(DynamicObject toObj, DynamicObject fromObj) {
		// Passes no ignore set and needCopyId false, so every same-named property except id is
		// copied.
		copyProperties(toObj, fromObj, null, null, false);
	}

	/**
	 * 赋值除id外的属性
	 * 
	 * @param toObj
	 * @param fromObj
	 * @param ignoreKeys 忽略的属性名
	 */
	public static void copyPropertiesWithOutId(DynamicObject toObj, DynamicObject fromObj, Set<String> ignoreKeys) {
		// copyProperties adds "id" to the ignoreKeys set passed here, so the caller's set is
		// changed by this call.
		copyProperties(toObj, fromObj, ignoreKeys, null, false);
	}

	/**
	 * 对象赋值
	 * 
	 * @param toObj      赋值到该对象
	 * @param fromObj    赋值自该对象
	 * @param keys       属性
	 */
	public static void copyProperties(DynamicObject toObj, DynamicObject fromObj, String... keys) {
		// Null or empty keys copy nothing; no existence check is made, so each key has to be a
		// property of both objects.
		if (keys == null || keys.length == 0) {
			return;
		}

		for (int i = 0, len = keys.length; i < len; i++) {
			toObj.set(keys[i], fromObj.get(keys[i]));
		}

	}

	/**
	 * 对象赋值
	 * 
	 * @param toObj
	 * @param fromObj
	 * @param ignoreKeys   忽略赋值字段，如 id
	 * @param convertKeysMap 属性名称映射，从被赋值对象的属性名称转换到 fromObj 的实际属性名称
	 * @param needCopyId   是否赋值 id 字段
	 */
	public static void copyProperties(DynamicObject toObj, DynamicObject fromObj, Set<String> ignoreKeys,
			Map<String, String> convertKeysMap, boolean needCopyId) {

		DataEntityPropertyCollection toPs = toObj.getDataEntityType().getProperties();
		DataEntityPropertyCollection fromPs = fromObj.getDataEntityType().getProperties();

		// Source property names go into a set so each target property can be tested for a match in
		// constant time.
		Set<String> fromPsSet = new HashSet<String>(fromPs.size());

		for (IDataEntityProperty dp : fromPs) {
			fromPsSet.add(dp.getName());
		}

		// A null ignore set is replaced by a new one; a caller's set is used as is and gains "id"
		// below.
		if (ignoreKeys == null) {
			ignoreKeys = new HashSet<String>();
		}

		if (!needCopyId) {
			ignoreKeys.add("id");
		}

		String toKey = null;
		String fromKey = null;
		String convertedKey = null;

		// Only the target's properties are visited, so properties that exist only on the source
		// are never copied.
		for (int i = 0, len = toPs.size(); i < len; i++) {

			toKey = toPs.get(i).getName();

			if (ignoreKeys.contains(toKey)) {
				continue;
			}

			fromKey = toKey;

			// The map goes from target name to source name; with {"payee": "supplier"} the
			// target's payee takes the source's supplier, and names not in the map use the same
			// name on both sides.
			if (convertKeysMap != null) {
				convertedKey = convertKeysMap.get(toKey);
				if (convertedKey != null) {
					fromKey = convertedKey;
				}
			}
			// 判断对象中是否存在需要复制的字段属性
			if (fromPsSet.contains(fromKey)) {
				// Target properties with no matching source property keep their current value.
				toObj.set(toKey, fromObj.get(fromKey));
			}
		}

	}

	/**
	 * 根据编码查询基础资料
	 * 
	 * @param easnumber
	 * @param entityName
	 * @return
	 */
	public static DynamicObject getDynamicObjectByNumber(String easnumber, String entityName) {
		// The returned object has only the id field loaded, so other fields need a further load.
		return BusinessDataServiceHelper.loadSingle(entityName, "id", new QFilter("number", "=", easnumber).toArray());
	}

	/**
	 * 根据id查询基础资料
	 * 
	 * @param id
	 * @param entityName
	 * @return
	 */
	public static DynamicObject getDynamicObjectById(Object id, String entityName) {
		return BusinessDataServiceHelper.loadSingle(id, entityName, "id");
	}

	/**
	 * 获取字段中的ID，字段为空时返回null
	 */
	public static Object getPkId(DynamicObject data, String name) {
		Object idobject = data.get(name);
		if (idobject == null) {
			return null;
		}
		// The class is compared exactly, so a reference held as a plain DynamicObject yields its
		// primary key while any other value, including a subclass instance, is returned as is.
		return idobject.getClass().equals(DynamicObject.class) ? ((DynamicObject) idobject).getPkValue() : idobject;
	}

	/**
	 * 获取数据包明细字段的值
	 *
	 * @param data 数据包对象
	 * @param name 字段名称
	 * @return 返回明细字段集合(缺点只能返回单个字段)
	 */
	public static List<Object> getIdFromDynamicObjectEntry(DynamicObject data, String name) {
		List<Object> ids = new ArrayList<>();
		DynamicObjectCollection dynamicObjectCollection = data.getDynamicObjectCollection(name);
		// A null or empty collection gives a new empty list rather than null.
		if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
			return ids;
		}

		// One entry per row in row order, taken from each row's id property; null ids are kept.
		return dynamicObjectCollection.stream().map(m -> m.get("id")).collect(Collectors.toList());

	}

	/**
	 * 获取整数
	 *
	 * @param item
	 * @param key
	 * @return
	 */
	public static int getInt(DynamicObject item, String key) {
		// All three guards are needed: null item, a key absent from the type, and a null value
		// each return 0 here.
		if (item != null && item.getDynamicObjectType().getProperties().containsKey(key) && item.get(key) != null) {
			return item.getInt(key);
		}
		return 0;
	}

	/**
	 * 获取长整数
	 *
	 * @param item
	 * @param key
	 * @return
	 */
	public static long getLong(DynamicObject item, String key) {
		if (item != null && item.getDynamicObjectType().getProperties().containsKey(key) && item.get(key) != null) {
			return item.getLong(key);
		}
		return 0;
	}

	/**
	 * 获取字段所引用对象的id值
	 * @param item
	 * @param key
	 * @return
	 */
	public static long getPkValue(DynamicObject item,String key) {
		// An absent or empty reference makes getDynamicObject return null, and getLong then gives
		// 0, so 0 means no reference.
		return getPkValue(getDynamicObject(item,key));
	}

	/**
	 * 直接读取当前对象或单据体某行的id值
	 * @param item
	 * @return
	 */
	public static long getPkValue(DynamicObject item) {
		// Reads the property named "Id"; a null item or a type without that key gives 0.
		return getLong(item,"Id");
	}

	/**
	 * 获取字符串
	 *
	 * @param item
	 * @param key
	 * @return
	 */
	public static String getString(DynamicObject item, String key) {
		if (item != null && item.getDynamicObjectType().getProperties().containsKey(key) && item.get(key) != null) {
			return item.getString(key);
		}
		return "";
	}

	/**
	 * 获取单据对象
	 *
	 * @param item
	 * @param key
	 * @return
	 */
	public static DynamicObject getDynamicObject(DynamicObject item, String key) {
		if (item != null && item.getDynamicObjectType().getProperties().containsKey(key) && item.get(key) != null) {
			return item.getDynamicObject(key);
		}
		return null;
	}

	/**
	 * 获取BigDecimal
	 *
	 * @param item
	 * @param key
	 * @return
	 */
	public static BigDecimal getBigDecimal(DynamicObject item, String key) {
		if (item != null && item.getDynamicObjectType().getProperties().containsKey(key) && item.get(key) != null) {
			return item.getBigDecimal(key);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * 获取Object
	 *
	 * @param item
	 * @param key
	 * @return
	 */
	public static Object get(DynamicObject item, String key) {
		if (item != null && item.getDynamicObjectType().getProperties().containsKey(key) && item.get(key) != null) {
			return item.get(key);
		}
		return null;
	}

	/**
	 * 获取Boolean
	 *
	 * @param item
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(DynamicObject item, String key) {
		if (item != null && item.getDynamicObjectType().getProperties().containsKey(key) && item.get(key) != null) {
			return item.getBoolean(key);
		}
		return false;
	}

	/**
	 * 获取单据体集合
	 *
	 * @param item
	 * @param key
	 * @return
	 */
	public static DynamicObjectCollection getDynamicObjectCollection(DynamicObject item, String key) {
		if (item != null && item.getDynamicObjectType().getProperties().containsKey(key) && item.get(key) != null) {
			return item.getDynamicObjectCollection(key);
		}
		return null;
	}

	/**
	 * 获取日期类型数据
	 *
	 * @param item
	 * @param key
	 * @return
	 */
	public static Date getDate(DynamicObject item, String key) {
		// Unlike the other getters, this guard tests getDate itself for null, so the value is read
		// twice.
		if (item != null && item.getDynamicObjectType().getProperties().containsKey(key)
				&& item.getDate(key) != null) {
			return item.getDate(key);
		}
		return null;
	}

	/**
	 * 判断对象中是是否包含属性
	 *
	 * @param obj
	 * @param key
	 * @return
	 */
	public static boolean contain(DynamicObject obj, String key) {
		return obj != null && obj.getDynamicObjectType().getProperties().containsKey(key);
	}

	/**
	 * 在属性名后追加 _id 后缀
	 *
	 * @param key
	 * @return
	 */
	public static String append_Id(String key) {
		// For example "org" becomes "org_id".
		StringBuilder builder = new StringBuilder(key);
		builder.append("_id");
		return builder.toString();
	}

	public static List<Long> getIdList(DynamicObjectCollection collection) {
		List<Long> idList = new ArrayList<>();
		if (!CollectionUtils.isEmpty(collection)) {
			// Each primary key is cast to Long, so a row whose key has another type throws
			// ClassCastException.
			return collection.stream().map(s -> (Long) s.getPkValue()).collect(Collectors.toList());
		}
		return idList;
	}

	/**
	 * 将资料数据对象列表转为动态对象列表
	 *
	 * @param datas
	 * @return
	 */
	public static List<DynamicObject> convertDynamicObjList(ExtendedDataEntity[] datas) {
		// An empty or null array gives a new empty list rather than null; otherwise each entity's
		// data object is taken in array order.
		if (datas == null || datas.length == 0) {
			return new ArrayList<DynamicObject>(0);
		}

		List<DynamicObject> list = new ArrayList<DynamicObject>(datas.length);
		for (ExtendedDataEntity data : datas) {
			list.add(data.getDataEntity());
		}

		return list;
	}

	/**
	 * 将动态对象数组转为动态对象列表
	 *
	 * @param dynObjs
	 * @return
	 */
	public static List<DynamicObject> convertDynamicObjList(DynamicObject[] dynObjs) {
		if (dynObjs == null || dynObjs.length == 0) {
			return new ArrayList<DynamicObject>(0);
		}

		List<DynamicObject> list = new ArrayList<DynamicObject>(dynObjs.length);
		for (DynamicObject dynObj : dynObjs) {
			list.add(dynObj);
		}

		return list;
	}
	
	public static boolean isEntityExist(String entityName, Long pkId) {
		// Delegates the primary-key existence check for the named entity to QueryServiceHelper.
		return QueryServiceHelper.exists(entityName, pkId);
	}
}
