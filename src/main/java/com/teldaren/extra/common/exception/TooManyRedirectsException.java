/*
 * Unchecked exception that carries only a message string.
 */
package com.teldaren.extra.common.exception;

public class TooManyRedirectsException extends RuntimeException {
    public TooManyRedirectsException(String exception) {
        super(exception);
    }
}
