/*
 * Holds the envelope Gson parses from every answer; there are no setters, so the fields are filled
 * by reflection.
 */
package api;

/**
 * The server's answer to every call: a code (0 for success) and its data.
 */
public class ApiResult<T> {
    /**
     * A field missing from the answer keeps the Java default: 0 for code, null for msg and data.
     */
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
