/*
 * Builds ShareSDK parameter objects that share a picture as a web page, linking to a share page
 * that carries the picture uuid as its picid query value. The WeChat builder puts that link in the
 * URL field, the general builder in the title URL field; both set the given title, text and image
 * URL.
 */
package cn.briveto.fun.util;

import android.app.Activity;

import cn.sharesdk.framework.Platform;

public class ShareUtils {
    /**设置微信分享的参数*/
    public static Platform.ShareParams setWecharShareParams(String picUuid, String picUrl, String nickName, Activity activity,String title,String content) {
        Platform.ShareParams wechatSP = new Platform.ShareParams();
        wechatSP.setTitle(title);
        wechatSP.setText(content);
        wechatSP.setUrl("http://share.service.example/sharenew.html?picid="+picUuid);
        wechatSP.setImageUrl(picUrl);
        wechatSP.setShareType(4); // 网页分享
        return wechatSP;
    }
    public static Platform.ShareParams setShareParams(String picUuid, String picUrl, String nickName, Activity activity,String title,String content) {
        Platform.ShareParams sl = new Platform.ShareParams();
        sl.setTitle(title);
        // Here the link goes in the title URL rather than the plain URL used by the WeChat
        // builder.
        sl.setTitleUrl("http://share.service.example/sharenew.html?picid="+picUuid);
        sl.setText(content);
        sl.setImageUrl(picUrl);
        sl.setShareType(4); // 网页分享
        return sl;
    }
}
