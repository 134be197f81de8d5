// Stand-in for the old Qiniu SDK's Authorizer (not served by any registry): holds the upload token.
package com.qiniu.auth;

public class Authorizer {
    private String uploadToken;

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }
}
