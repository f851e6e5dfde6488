// Stand-in for the host platform's API: the platform's unchecked exception with an error code.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.getCode() + " " + errorCode.getMessage() + ": " + cause, cause);
    }

    protected KDException(String message) {
        super(message);
    }
}
