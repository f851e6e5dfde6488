/*
 * Finds the default settlement type, the bd_settlementtype record whose isdefault is '1', through
 * the cached single-record load, either as its id or as the object.
 */
package kd.fi.fr.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SettleTypeUtil {
    private static final String entityName = "bd_settlementtype";
	
	public static Long getDefaultSettleType()
	{
		QFilter isDefault = new QFilter("isdefault", "=", '1');
		DynamicObject dynObj = BusinessDataServiceHelper.loadSingleFromCache(entityName, "id", new QFilter[] {isDefault});
		// Gives 0 when no default exists, never null.
		return dynObj == null ? 0L : dynObj.getLong("id");
	}
	
	public static DynamicObject getDefaultSettleTypeDynamicObject()
	{
		QFilter isDefault = new QFilter("isdefault", "=", '1');
		// Only the id field is loaded, so the returned object carries just id; null when no
		// default exists.
		return BusinessDataServiceHelper.loadSingleFromCache(entityName, "id", new QFilter[] {isDefault});
	}
}
