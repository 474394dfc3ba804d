package com.teldaren.extra.common.exception;

/**
 * Checked exception handed to the inquiry handler callbacks, carrying one of the ServerMessageCode
 * codes.
 */
public class PException extends Exception {

    private final short code;

    /**
     * @param code          a ServerMessageCode code
     * @param detailMessage the detail message for this exception.
     */
    public PException(short code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    /**
     * @return the ServerMessageCode code of this failure
     */
    public short getCode() {
        return code;
    }
}
