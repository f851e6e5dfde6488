// Stand-in for the host platform's API: a plain form view over a data model, recording what plug-ins ask of it.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;

public class FormView implements IFormView {

    /**
     * A confirmation box the view was asked to show.
     */
    public static class Confirm {
        public final String message;
        public final String detail;
        public final MessageBoxOptions options;
        public final ConfirmTypes confirmType;
        public final Map<Integer, String> btnNameMap;

        Confirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
                Map<Integer, String> btnNameMap) {
            this.message = message;
            this.detail = detail;
            this.options = options;
            this.confirmType = confirmType;
            this.btnNameMap = btnNameMap;
        }
    }

    private final FormShowParameter formShowParameter;
    private final DataModel model;
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final PageCache pageCache = new PageCache();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<String> updates = new ArrayList<>();

    /**
     * model may be null for a form without data (a list).
     */
    public FormView(FormShowParameter formShowParameter, DataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
    }

    // ---- host side: binding plug-ins and firing their events ----

    /**
     * Binds the plug-in to this view; the model's value changes reach its propertyChanged.
     */
    public void addPlugin(IFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
        if (model != null) {
            model.addPropertyChangedListener(plugin::propertyChanged);
        }
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    public void fireRegisterListener() {
        for (IFormPlugin plugin : plugins) {
            plugin.registerListener(new EventObject(this));
        }
    }

    /**
     * Clicks the control: tells the plug-ins that added a click listener for that key.
     */
    public void click(String key) {
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractFormPlugin && ((AbstractFormPlugin) plugin).getClickListeners().contains(key)) {
                plugin.click(new EventObject(new Control(key)));
            }
        }
    }

    /**
     * Closes a form this view showed, returning returnData to the plug-in of its close callback.
     */
    public void closeShownForm(FormShowParameter shown, Object returnData) {
        CloseCallBack callBack = shown.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    // ---- host side: what was recorded ----

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    /**
     * The last enablement set for the key (rowIndex -1 for the header), null when never set.
     */
    public Boolean getEnable(String key, int rowIndex) {
        return enabled.get(slot(key, rowIndex));
    }

    /**
     * The last visibility set for the key, null when never set.
     */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /**
     * The refreshes asked for, in order: "*" for the whole view, "key", or "key#row".
     */
    public List<String> getUpdates() {
        return updates;
    }

    private static String slot(String key, int rowIndex) {
        return rowIndex < 0 ? key : key + "#" + rowIndex;
    }

    // ---- IFormView ----

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        setEnable(enable, -1, keys);
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.put(slot(key, rowIndex), enable);
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void updateView() {
        updates.add("*");
    }

    @Override
    public void updateView(String key) {
        updates.add(key);
    }

    @Override
    public void updateView(String key, int rowIndex) {
        updates.add(slot(key, rowIndex));
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
                            Object callBack, Map<Integer, String> btnNameMap, String customValue) {
        confirms.add(new Confirm(message, detail, options, confirmType, btnNameMap));
    }
}
