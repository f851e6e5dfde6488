// Stand-in for the host platform's API: base class of form plug-ins; the event methods do nothing.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;

public abstract class AbstractFormPlugin implements IFormPlugin {

    private IFormView view;
    private final List<String> clickListeners = new ArrayList<>();

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    @Override
    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    /**
     * Records the keys of the controls whose clicks this plug-in listens to.
     */
    public void addClickListeners(String... keys) {
        clickListeners.addAll(Arrays.asList(keys));
    }

    public List<String> getClickListeners() {
        return clickListeners;
    }

    @Override
    public void registerListener(EventObject e) {
    }

    @Override
    public void click(EventObject evt) {
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
    }
}
