// Stand-in for the host platform's API: a form's configuration (its plug-ins and list options).
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.plugin.Plugin;

public class FormConfig {

    private final List<Plugin> plugins = new ArrayList<>();
    private final ListUserOption listUserOption = new ListUserOption(new HashMap<String, Object>());

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public ListUserOption getListUserOption() {
        return listUserOption;
    }
}
