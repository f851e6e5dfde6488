// Stand-in for the host platform's API: turns a filter condition into one QFilter.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {

    private final FilterCondition filterCondition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition, boolean ignoreInvalid) {
        this.filterCondition = filterCondition;
    }

    /**
     * Joins the condition's rows with and; no rows give no filter.
     */
    public void buildFilter(boolean ignoreIsNull) {
        qFilter = null;
        if (filterCondition == null) {
            return;
        }
        for (FilterCondition.FilterRow row : filterCondition.getFilterRow()) {
            QFilter rowFilter = new QFilter(row.getFieldName(), row.getCompareType(), row.getValue());
            qFilter = qFilter == null ? rowFilter : qFilter.and(rowFilter);
        }
    }

    /**
     * The filter built by buildFilter, null when the condition has no rows.
     */
    public QFilter getQFilter() {
        return qFilter;
    }
}
