package com.weltatia.mywheel.service.cloud.models.shared;

/**
 * The account service's wrapper around every answer: a success flag, an API code with its
 * message, and the payload.
 */
public class ServerResponse<T> {

    private boolean success;
    private Code code;
    private String msg;
    private T payload;

    public boolean isSuccess() {
        return success;
    }

    public Code getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getPayload() {
        return payload;
    }

    /**
     * The API code, sent as an object so the server can add detail beside the number.
     */
    public static class Code {
        private int code;

        public int getCode() {
            return code;
        }
    }
}
