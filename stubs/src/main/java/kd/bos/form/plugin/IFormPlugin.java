// Stand-in for the host platform's API: a form plug-in, bound to a view and told of its events.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;

public interface IFormPlugin {

    /**
     * Called by the host to bind the plug-in to its view.
     */
    void setView(IFormView view);

    IFormView getView();

    void registerListener(EventObject e);

    void click(EventObject evt);

    void closedCallBack(ClosedCallBackEvent e);

    void propertyChanged(PropertyChangedArgs e);
}
