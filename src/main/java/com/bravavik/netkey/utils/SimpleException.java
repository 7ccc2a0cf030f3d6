/*
 * Checked exception with the four standard Exception constructors and no added state, so callers
 * must catch or declare it.
 */
package com.bravavik.netkey.utils;

public class SimpleException extends Exception {
    private static final long serialVersionUID = 1L;

    public SimpleException(){
        super();
    }
    public SimpleException(String message){
        super(message);
    }
    public SimpleException(String message, Throwable cause){
        super(message, cause);
    }
    public SimpleException(Throwable cause){
        super(cause);
    }
}
