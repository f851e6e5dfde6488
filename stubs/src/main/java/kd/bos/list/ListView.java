// Stand-in for the host platform's API: the host side of a list form, built from its show parameter.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.Plugin;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormConfig;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListView extends FormView {

    private final List<IListColumn> listColumns = new ArrayList<>();
    private final List<FilterColumn> fastFilterColumns = new ArrayList<>();

    /**
     * Opens the list: loads the plug-ins its form config names by class name, binds them, and
     * fires registerListener, beforeCreateListColumns and filterContainerInit. The list starts
     * without columns or fast filters; its plug-ins supply them.
     */
    public ListView(ListShowParameter parameter) {
        super(parameter, null);
        FormConfig config = parameter.getFormConfig();
        if (config != null) {
            for (Plugin plugin : config.getPlugins()) {
                addPlugin(newPlugin(plugin.getClassName()));
            }
        }
        fireRegisterListener();
        for (IFormPlugin plugin : getPlugins()) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforeCreateListColumns(new BeforeCreateListColumnsArgs(this, listColumns));
            }
        }
        for (IFormPlugin plugin : getPlugins()) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).filterContainerInit(new FilterContainerInitArgs(this, fastFilterColumns));
            }
        }
    }

    private static IFormPlugin newPlugin(String className) {
        try {
            return (IFormPlugin) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load plug-in " + className, e);
        }
    }

    @Override
    public ListShowParameter getFormShowParameter() {
        return (ListShowParameter) super.getFormShowParameter();
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }

    /**
     * The rows of the list's entity that pass all its filters: id plus one value per column,
     * keyed by the column key.
     */
    public DynamicObjectCollection getRows() {
        StringBuilder fields = new StringBuilder("id");
        for (IListColumn column : listColumns) {
            fields.append(',').append(column.getKey());
        }
        ListShowParameter parameter = getFormShowParameter();
        List<QFilter> filters = parameter.getListFilterParameter() == null
                ? new ArrayList<QFilter>() : parameter.getListFilterParameter().getQFilters();
        return QueryServiceHelper.query(parameter.getBillFormId(), fields.toString(), filters.toArray(new QFilter[0]));
    }
}
