// Stand-in for the host platform's API: the context of the current request (its user).
package kd.bos.context;

/**
 * One context for the whole program: the host (the example or a test) sets the current user with
 * {@code RequestContext.get().setCurrUserId(id)}.
 */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }
}
