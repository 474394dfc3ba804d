package com.teldaren.extra.common.exception;

/**
 * Unchecked; getInstance() throws it when no loader exists after its wait.
 */
public class NotInitializedException extends RuntimeException {

    /**
     * Constructs a new {@code RuntimeException} that includes the current stack
     * trace and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public NotInitializedException(String detailMessage) {
        super(detailMessage);
    }
}
