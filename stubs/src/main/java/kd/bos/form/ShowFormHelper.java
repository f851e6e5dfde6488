// Stand-in for the host platform's API: builds show parameters for standard forms.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /**
     * A parameter for the generic list form (bos_list) over the entity's rows; how the list is
     * picked from (lookUp, f7Style, showApproved) makes no difference here.
     */
    public static ListShowParameter createShowListForm(String entity, boolean isLookUp, int f7Style) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(entity);
        return parameter;
    }

    public static ListShowParameter createShowListForm(String entity, boolean isLookUp, int f7Style,
                                                       boolean showApproved) {
        return createShowListForm(entity, isLookUp, f7Style);
    }
}
