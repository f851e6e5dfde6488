// Stand-in for the host platform's API: turns a filter condition into one QFilter.
package kd.bos.entity.filter;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {

    private final MainEntityType entityType;
    private final FilterCondition filterCondition;
    private final boolean ignoreInvalid;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition, boolean ignoreInvalid) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
        this.ignoreInvalid = ignoreInvalid;
    }

    /**
     * Joins the condition's rows with and; no rows give no filter. With ignoreInvalid, a row whose
     * field (the first segment of its path) the entity lacks is left out.
     */
    public void buildFilter(boolean ignoreIsNull) {
        qFilter = null;
        if (filterCondition == null) {
            return;
        }
        Map<String, IDataEntityProperty> fields = entityType.getAllFields();
        for (FilterCondition.FilterRow row : filterCondition.getFilterRow()) {
            if (ignoreInvalid && !fields.containsKey(String.valueOf(row.getFieldName()).split("\\.")[0])) {
                continue;
            }
            QFilter rowFilter = new QFilter(row.getFieldName(), row.getCompareType(), row.getValue());
            qFilter = qFilter == null ? rowFilter : qFilter.and(rowFilter);
        }
    }

    /**
     * The filter built by buildFilter, null when the condition has no rows left.
     */
    public QFilter getQFilter() {
        return qFilter;
    }
}
