// Stand-in for the host platform's API: the fast filter columns a list's filter area starts with.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final List<FilterColumn> fastFilterColumns;

    public FilterContainerInitArgs(Object source, List<FilterColumn> fastFilterColumns) {
        super(source);
        this.fastFilterColumns = fastFilterColumns;
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }

    /**
     * Adds a fast filter column.
     */
    public void addFilterColumn(FilterColumn column) {
        fastFilterColumns.add(column);
    }
}
