/*
 * Checked exception that carries an integer error code, with an optional message; the code stays 0
 * unless a constructor sets it.
 */
package com.veltetro.istar.exception;

public class ErrorCodeException extends Exception {

    int code = 0;

    public ErrorCodeException(int code) {
        this.code = code;
    }

    public ErrorCodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
