// Stand-in for the host platform's API: a user's saved form parameters.
package kd.bos.data;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.list.option.ListUserOption;

public class ParameterHelper {

    /**
     * No per-user settings are saved here: the list's options are those of its form config.
     */
    public static Map<String, Object> getListOptions(long userId, String formId, ListUserOption formOption,
                                                     Object extra) {
        return formOption == null ? new HashMap<String, Object>() : new HashMap<>(formOption.getOptions());
    }
}
