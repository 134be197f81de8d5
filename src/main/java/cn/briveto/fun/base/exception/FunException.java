/*
 * Checked exception for app errors, built with or without a message; neither constructor takes a
 * cause.
 */
package cn.briveto.fun.base.exception;

public class FunException extends Exception {
    private static final long serialVersionUID = 1L;

    public FunException() {
        super();
    }

    public FunException(String message) {
        super(message);
    }
}
