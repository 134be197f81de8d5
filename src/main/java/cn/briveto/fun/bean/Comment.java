/*
 * Reads only the code field of a response; when the JSON lacks it, the field stays 0.
 */
package cn.briveto.fun.bean;

/**
 * Gson target of the comment and reply answers; only the code is read.
 */
public class Comment {

    private int code;

    public int getCode() {
        return code;
    }
}
