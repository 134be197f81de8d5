// Stand-in for ShareSDK's PlatformDb (not served by any registry): the authorisation a sign-in leaves.
package cn.sharesdk.framework;

public class PlatformDb {
    private final String userId;

    PlatformDb(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return "token-" + userId;
    }

    public String getTokenSecret() {
        return "secret-" + userId;
    }

    /**
     * A fixed value here; ShareSDK returns the expiry that the platform's authorisation gave.
     */
    public long getExpiresIn() {
        return 7200;
    }
}
