/*
 * Provides period lookups on bd_period and gl_openedperiod. It finds the periods of a type that
 * cover a date, reads one or many period start dates by id, filters a period list already in
 * memory by a booking date, and lists the open period ids for an org and book type. The methods
 * share no state and may be called in any order.
 */
package kd.fi.fr.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class PeriodUtil
{
	
	public static DynamicObject[] getPeriodByDate(Date date, Date beginDate, String selectField, long periodType)
	{
		// Matches periods of periodType that start on or after beginDate and contain date, both
		// ends inclusive (begindate <= date <= enddate).
		QFilter beginDateFilter = new QFilter("begindate", ">=", beginDate);
		QFilter dateFilter = new QFilter("begindate", "<=", date);
		QFilter endDateFilter = new QFilter("enddate", ">=", date);
		QFilter typeFilter = new QFilter("periodtype", "=", periodType);
		// 查询多个时按照是否调整期排序，非调整期在前返回
		return BusinessDataServiceHelper.load("bd_period", selectField + ",isadjustperiod", new QFilter[] {beginDateFilter, dateFilter, endDateFilter, typeFilter }, "isadjustperiod asc");	
	}
	
	/***
	 * 根据期间标识取得期间的开始日期
	 * @param periodId 期间标识
	 * @return 期间开始日期，无法取得时返回null
	 */
	public static Date getPeriodBeginDate(Long periodId)
	{
		Date beginDate = null;
		// A null or 0 id returns null without querying; a missing period or a begindate that isn't
		// a Date also yields null.
		if(periodId != null && 0 != periodId)
		{
			DynamicObject period = BusinessDataServiceHelper.loadSingle(periodId, "bd_period");
			if(period != null)
			{
				Object dateTmp = period.get("begindate");
				if(dateTmp instanceof Date)
				{
					beginDate = (Date)dateTmp;
				}
			}
			return beginDate;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * 传入期间标识组成的map，返回期间开始日期组成的map
	 * @param periodInfo map<number, periodId>以number作为key的期间标识map
	 * @return map<number, date>以number作为key的期间开始日期map<number, date>
	 */
	public static Map<String, Object> getAllPeriodBeginDate(Map<String, Object> periodInfo)
	{
		Map<String, Object> beginDateInfo = new HashMap<>(50);
		
		if(periodInfo != null && !periodInfo.isEmpty())
		{
			// Ids are deduplicated so each period is loaded once; e.g. {"A": 101, "B": 101} loads
			// 101 once and both keys receive its start date.
			Set<Object> periodIdSet = new HashSet<>(periodInfo.values());
			Object[] periodIds = periodIdSet.toArray(new Object[periodIdSet.size()]);
			// Loads whole bd_period objects, taking the type from a new blank bd_period object.
			DynamicObject[] periods = BusinessDataServiceHelper.load(periodIds, BusinessDataServiceHelper.newDynamicObject("bd_period").getDynamicObjectType());
			
			Map<Object, Date> periodDate = new HashMap<>(50);
			for (DynamicObject period : periods)
			{
				Object dateTmp = period.get("begindate");
				if(dateTmp instanceof Date)
				{
					Date beginDate = (Date)dateTmp;
					// Keyed by primary key, so the lookup below finds a date only when each map
					// value equals that key in type as well as value, e.g. a Long.
					periodDate.put(period.getPkValue(), beginDate);
				}
			}
			
			for (Map.Entry<String, Object> entry : periodInfo.entrySet())
			{
				// Overwrites the caller's map in place and returns that same map; ids that were
				// not found or have no Date start become null.
				entry.setValue(periodDate.get(entry.getValue()));
			}
			
			return periodInfo;
		}
		
		// Null or empty input gets a new empty map rather than the input itself.
		return beginDateInfo;
	}
	
	/**
	 * 根据记账日期获取期间，可能会是多个
	 * 
	 * @param bookedDate
	 *            传入的日期
	 * @return 从列表中查询日期所在的期间集合
	 */
	public static List<DynamicObject> getPeriodByBookDate(Date bookedDate, DynamicObjectCollection periodList)
	{
		// bookedDate must be non-null. Its time is moved to 23:59:59 of the same day, milliseconds
		// untouched, so a period starting any time that day counts and one ending before that
		// moment does not.
		Calendar c = Calendar.getInstance();
		c.setTime(bookedDate);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);

		List<DynamicObject> list = new LinkedList<>();
		periodList.stream().forEach(p -> {
			// 开始和截止时间需要在这个区间内(可以相等)
			if (p.getDate("begindate").compareTo(c.getTime()) <= 0 && p.getDate("enddate").compareTo(c.getTime()) >= 0)
			{
				list.add(p);
			}
		});

		return list;
	}
	
    /**
     * 根据组织和帐簿类型获取开放期间
     * 
     * @param orgId 组织
     * @param booktypeId 帐簿类型
     * @return 开放期间期间
     */
    public static List<Long> getOpenPeriod(long orgId, long booktypeId)
    {
    	List<Long> ids = new ArrayList<>(10);
    	QFilter forg = new QFilter("org", "=", orgId);
    	QFilter fbooktype = new QFilter("booktype", "=", booktypeId);
    	
        // Reads the period column of gl_openedperiod rows for the org and book type; the class and
        // method name form the query key, and try-with-resources closes the DataSet even when
        // reading fails. No match gives an empty list.
        try (DataSet ds = QueryServiceHelper.queryDataSet(PeriodUtil.class
                .getName() + ".getOpenPeriod", "gl_openedperiod", "period",
        		new QFilter[] {forg, fbooktype}, (String)null))
        {
            Iterator<Row> iter = ds.iterator();
            Row row = null;
            while (iter.hasNext())
            {
            	row = iter.next();
            	ids.add(row.getLong("period"));
            }
        }
		return ids;
    }
}
