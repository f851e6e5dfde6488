// Stand-in for the host platform's API: the view of a bill form.
package kd.bos.mvc.bill;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;

public class BillView extends FormView {

    public BillView(FormShowParameter formShowParameter, DataModel model) {
        super(formShowParameter, model);
    }
}
