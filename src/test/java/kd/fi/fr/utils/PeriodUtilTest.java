// Tests of PeriodUtil on periods and open periods saved into the store.
package kd.fi.fr.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Five periods are saved before each test: three type-1 periods in January or February 2024, a
 * type-1 period spanning December and January, and a January period of type 2 that the type-1
 * look-ups must skip.
 */
class PeriodUtilTest {

    /**
     * Keys of the saved periods, used to tell which periods the methods return.
     */
    private long janAdjust;
    private long jan;
    private long feb;

    @BeforeEach
    void savePeriods() {
        DataStore.clear();
        // The adjusting period is saved first, so the non-adjusting one comes first only by the order.
        janAdjust = savePeriod("2024-13", 1L, "2024-01-01 00:00:00", "2024-01-31 23:59:59", true);
        jan = savePeriod("2024-01", 1L, "2024-01-01 00:00:00", "2024-01-31 23:59:59", false);
        feb = savePeriod("2024-02", 1L, "2024-02-01 00:00:00", "2024-02-29 23:59:59", false);
        // Runs from 2023-12-01 to 2024-01-31, so it covers January dates but does not begin on
        // 2024-01-01.
        savePeriod("2023-Q4", 1L, "2023-12-01 00:00:00", "2024-01-31 23:59:59", false);
        // Has January's dates but type 2, so every type-1 query is expected to skip it.
        savePeriod("W-2024-01", 2L, "2024-01-01 00:00:00", "2024-01-31 23:59:59", false);
    }

    /**
     * Parses in the JVM's default time zone; the checked ParseException is rethrown unchecked so
     * the tests need not declare it.
     */
    private static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the key given to the period when it is saved.
     */
    private static long savePeriod(String number, long type, String begin, String end, boolean adjust) {
        DynamicObject period = BusinessDataServiceHelper.newDynamicObject("bd_period");
        period.set("number", number);
        period.set("periodtype", type);
        period.set("begindate", date(begin));
        period.set("enddate", date(end));
        period.set("isadjustperiod", adjust);
        SaveServiceHelper.save(new DynamicObject[]{period});
        return (Long) period.getPkValue();
    }

    private static List<String> numbers(List<DynamicObject> periods) {
        return periods.stream().map(p -> p.getString("number")).collect(Collectors.toList());
    }

    @Test
    void periodsCoveringADateOfTheTypeNonAdjustingFirst() {
        // The second date is January's begin date; 2023-Q4 also covers the 15th but begins on
        // 2023-12-01 and is not expected in the result.
        DynamicObject[] periods = PeriodUtil.getPeriodByDate(date("2024-01-15 10:00:00"),
                date("2024-01-01 00:00:00"), "id,number", 1L);

        assertEquals(Arrays.asList("2024-01", "2024-13"), numbers(Arrays.asList(periods)));
    }

    @Test
    void beginDatesById() {
        assertEquals(date("2024-02-01 00:00:00"), PeriodUtil.getPeriodBeginDate(feb));
        // Zero, null and an unknown key each give null instead of throwing.
        assertNull(PeriodUtil.getPeriodBeginDate(0L));
        assertNull(PeriodUtil.getPeriodBeginDate(null));
        assertNull(PeriodUtil.getPeriodBeginDate(404L));

        Map<String, Object> ids = new HashMap<>();
        ids.put("A", jan);
        ids.put("B", jan);
        ids.put("C", feb);
        ids.put("D", 404L);
        // A and B share January's key, so one period must fill two entries.
        Map<String, Object> dates = PeriodUtil.getAllPeriodBeginDate(ids);

        // The map is changed in place: each id value is replaced by its period's begin date, and
        // the same map is returned.
        assertSame(ids, dates);
        assertEquals(date("2024-01-01 00:00:00"), dates.get("A"));
        assertEquals(date("2024-01-01 00:00:00"), dates.get("B"));
        assertEquals(date("2024-02-01 00:00:00"), dates.get("C"));
        // An unknown key leaves null under its entry.
        assertNull(dates.get("D"));
        // An empty map gives an empty result.
        assertTrue(PeriodUtil.getAllPeriodBeginDate(Collections.<String, Object>emptyMap()).isEmpty());
    }

    @Test
    void periodsOfABookedDate() {
        // Only type-1 periods, sorted by number as text, so the expected lists follow the order
        // 2023-Q4, 2024-01, 2024-02, 2024-13.
        DynamicObjectCollection list = QueryServiceHelper.query("bd_period", "number,begindate,enddate",
                new QFilter("periodtype", "=", 1L).toArray(), "number asc");

        // A booking on a period's last day counts whatever its time; one on its first day too.
        assertEquals(Arrays.asList("2023-Q4", "2024-01", "2024-13"),
                numbers(PeriodUtil.getPeriodByBookDate(date("2024-01-31 08:00:00"), list)));
        // A booking at midnight on February 1 falls only in February, since every type-1 January
        // period ends on the 31st.
        assertEquals(Collections.singletonList("2024-02"),
                numbers(PeriodUtil.getPeriodByBookDate(date("2024-02-01 00:00:00"), list)));
    }

    @Test
    void openPeriodsOfAnOrgAndBookType() {
        // Only org 11 with book type 21 should match; the other two rows differ in book type or in
        // org.
        saveOpened(11L, 21L, jan);
        saveOpened(11L, 21L, feb);
        saveOpened(11L, 22L, janAdjust);
        saveOpened(12L, 21L, janAdjust);

        // The result lists the period keys in saving order, January then February.
        assertEquals(Arrays.asList(jan, feb), PeriodUtil.getOpenPeriod(11L, 21L));
        // An org with no opened period gives an empty list rather than null.
        assertTrue(PeriodUtil.getOpenPeriod(13L, 21L).isEmpty());
    }

    private static void saveOpened(long org, long bookType, long period) {
        DynamicObject opened = BusinessDataServiceHelper.newDynamicObject("gl_openedperiod");
        opened.set("org", org);
        opened.set("booktype", bookType);
        opened.set("period", period);
        SaveServiceHelper.save(new DynamicObject[]{opened});
    }
}
