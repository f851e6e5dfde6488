// Stand-in for the host platform's API: a conversion condition (a description and a filter) read from JSON.
package kd.bos.entity.botp;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;

/**
 * JSON shape: {"exprDesc":"...","filterCondition":{"filterRow":[{"fieldName":"billno","compareType":"=","value":"X"}]}}.
 */
public class CRCondition {

    private String exprDesc;
    private FilterCondition filterCondition = new FilterCondition();

    public String getExprDesc() {
        return exprDesc;
    }

    public void setExprDesc(String exprDesc) {
        this.exprDesc = exprDesc;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    /**
     * Adds a message to result for each row whose field (the first segment of its path) the
     * entity lacks. context is not used.
     */
    public void check(MainEntityType entityType, Object context, CheckResult result) {
        if (filterCondition == null) {
            return;
        }
        Map<String, IDataEntityProperty> fields = entityType.getAllFields();
        for (FilterCondition.FilterRow row : filterCondition.getFilterRow()) {
            String fieldName = row.getFieldName() == null ? "" : row.getFieldName();
            String root = fieldName.split("\\.")[0];
            if (!fields.containsKey(root)) {
                result.getMessages().add("Field " + fieldName + " is not a field of " + entityType.getName());
            }
        }
    }
}
