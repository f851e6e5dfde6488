// Stand-in for the host platform's API: the platform's own error codes.
package kd.bos.exception;

public final class BosErrorCode {

    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "System error");

    private BosErrorCode() {
    }
}
