// Stand-in for the host platform's API: a user's options for a list, held as named settings.
package kd.bos.entity.list.option;

import java.util.HashMap;
import java.util.Map;

public class ListUserOption {

    private final Map<String, Object> options;

    public ListUserOption(Map<String, Object> options) {
        this.options = new HashMap<>(options);
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public boolean isMergeRow() {
        return Boolean.TRUE.equals(options.get("mergerow"));
    }

    public void setMergeRow(boolean mergeRow) {
        options.put("mergerow", mergeRow);
    }
}
