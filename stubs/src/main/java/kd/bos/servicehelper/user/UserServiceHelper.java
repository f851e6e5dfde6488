// Stand-in for the host platform's API: users' avatars and positions, read from bos_user.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {

    /**
     * The avatar path (bos_user.avatarpath) of each stored user, by user id; the stand-in gives no
     * default picture, whatever useDefault says.
     */
    public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean useDefault) {
        Map<Long, String> paths = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_user", "id,avatarpath",
                new QFilter[]{new QFilter("id", "in", userIds)})) {
            paths.put(row.getLong("id"), row.getString("avatarpath"));
        }
        return paths;
    }

    /**
     * One map per stored user: "id" and "entryentity", the user's position rows, each a map of
     * id, position (the localized title) and dpt (the department object).
     */
    public static List<Map<String, Object>> getPosition(List<Long> userIds) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Long userId : userIds) {
            DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
            if (user == null) {
                continue;
            }
            ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
            for (DynamicObject entry : user.getDynamicObjectCollection("entryentity")) {
                HashMap<String, Object> row = new HashMap<>();
                row.put("id", entry.getLong("id"));
                row.put("position", entry.getLocaleString("position"));
                row.put("dpt", entry.getDynamicObject("dpt"));
                rows.add(row);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("id", userId);
            map.put("entryentity", rows);
            users.add(map);
        }
        return users;
    }
}
