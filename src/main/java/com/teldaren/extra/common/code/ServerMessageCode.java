/*
 * Short result codes from the server: 0 is success, and the rest mark timeout, null, internal,
 * validation and unknown errors.
 */
package com.teldaren.extra.common.code;

public class ServerMessageCode {
    public static final short SUCCESS = 0;
    public static final short SERVER_TASK_TIMEOUT = 999;
    public static final short NULL_POINT = 1000;
    public static final short INTERNAL_SERVER_ERROR = 1001;
    public static final short VALIDATION_ERROR = 9000;
    public static final short UNKNOWN = 9999;
}
