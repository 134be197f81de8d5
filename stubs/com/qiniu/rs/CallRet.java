// Stand-in for the old Qiniu SDK's CallRet (not served by any registry): the status and body of an upload answer.
package com.qiniu.rs;

public class CallRet {
    protected final int statusCode;
    protected final String response;
    protected final Exception exception;

    public CallRet(int statusCode, String response, Exception exception) {
        this.statusCode = statusCode;
        this.response = response;
        this.exception = exception;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{statusCode=" + statusCode + ", response=" + response + ", exception=" + exception + "}";
    }
}
