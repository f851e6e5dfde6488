/*
 * Reads business item settings: getParamValue collects the semicolon-separated values one
 * parameter holds for one business item, and getRelBillType maps each business item number to the
 * numbers of its related bill types. A list returned by the first method has the shape the second
 * accepts, and neither method keeps state between calls.
 */
package kd.fi.fr.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 业务事项相关查询：关联参数值、关联单据类型
 */
public class BusinessItemServiceHelper {
    /**
     * 获取业务事项关联参数值(按分号拆分后的集合)
     * @param paramNumber         参数编码
     * @param businessItemPk       业务事项主键
     */
    public static List<String> getParamValue(Object paramNumber, Object businessItemPk) {

        // Both filters must match, so only relation rows of this business item for this parameter
        // number are loaded; when nothing matches, the array is empty and the method returns an
        // empty list.
        DynamicObject[] paramValues = BusinessDataServiceHelper.load("bd_busitemrelparam","value",
                new QFilter[]{new QFilter("businessitem.id", "=",businessItemPk),
                new QFilter("paramid.number", "=", paramNumber)});
        List<String> list = new ArrayList<>(10);
        for (DynamicObject paramValue : paramValues) {
            String val = paramValue.getString("value");
            if(StringUtils.isNotEmpty(val)){
               // Each non-empty value is split on ";" and every piece is appended in row order, so
               // values "A;B" and "C" yield [A, B, C]; duplicates across rows are kept, and split
               // drops trailing empty pieces, so "A;" yields only A.
               String[] busiItemNumber  = val.split(";");
               list.addAll(Arrays.asList(busiItemNumber));
            }
        }
        return list;
    }

    /**
     * 查询业务事项(编码)与单据类型关系
     *
     * @param businessItemNumber 业务事项(编码集合)
     */
    public static Map<String, List<String>> getRelBillType(List<String> businessItemNumber) {

        Map<String, List<String>> map = new HashMap<>();
        List<String> list = null;
        for (String busiItem : businessItemNumber) {
           // One load runs per number in the list, so the number of queries grows with the list
           // size.
           DynamicObject[] billTypeNumbers =  BusinessDataServiceHelper.load("bd_businessitembill",
                    "billtype.id", new QFilter[]{new QFilter("businessitem.number", "=", busiItem)});
           // A number with no related rows gets no key at all rather than an empty list, so
           // callers must handle a missing key.
           if(billTypeNumbers.length > 0){
               list = new ArrayList<>(10);
               for (DynamicObject obj : billTypeNumbers) {
                   DynamicObject billTypeObj = (DynamicObject) obj.get("billtype");
                   // Rows whose bill type reference is empty are skipped, so a key can still map
                   // to an empty list when none of its rows has a bill type.
                   if(billTypeObj != null){
                       list.add(billTypeObj.getString("number"));
                   }
               }
               // A new list is created for each number before it is stored, so entries never share
               // a list; a repeated number in the input replaces its earlier entry.
               map.put(busiItem,list);
           }
        }
        return map;
    }
}
