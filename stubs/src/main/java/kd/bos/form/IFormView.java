// Stand-in for the host platform's API: a form view as the plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void setVisible(Boolean visible, String... keys);

    void updateView();

    void updateView(String key);

    void updateView(String key, int rowIndex);

    PageCache getPageCache();

    /**
     * callBack and customValue are kept as given; btnNameMap relabels buttons by option value.
     */
    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
                     Object callBack, Map<Integer, String> btnNameMap, String customValue);
}
