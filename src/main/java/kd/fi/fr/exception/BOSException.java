/*
 * Wraps any Throwable as a KDException tagged with the platform's system-error code.
 */
package kd.fi.fr.exception;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class BOSException extends KDException  {

    private static final long serialVersionUID = 8773464936183269310L;

    public BOSException(Throwable throwable) {
        super(throwable, BosErrorCode.systemError);
    }
}
