// Stand-in for ShareSDK (not served by any registry): the platforms that sign-in and share go through.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    /**
     * Does nothing here; ShareSDK's initSDK sets up the SDK and its platform settings.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform[] getPlatformList() {
        return new Platform[]{new SinaWeibo(null), new QQ(null), new QZone(null), new Wechat(null), new WechatMoments(null)};
    }

    public static Platform getPlatform(String name) {
        for (Platform p : getPlatformList()) {
            if (p.getName().equals(name)) return p;
        }
        return null;
    }
}
