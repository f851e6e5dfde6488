// Stand-in for the host platform's API: the messages of a check; it passes when there are none.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {

    private final List<String> messages = new ArrayList<>();

    public boolean isPass() {
        return messages.isEmpty();
    }

    public List<String> getMessages() {
        return messages;
    }
}
