/*
 * Collects the app's shared constants: a base server URL, a success code, dotted action strings,
 * handler names in Class.method form, display option flags and string keys. Every field of an
 * interface is implicitly public static final, so any class can read these by name or by
 * implementing the interface. The one mutable member is map, a single HashMap created when the
 * interface initialises and shared by every caller for the life of the process.
 */
package cn.briveto.fun.common;

import java.util.HashMap;
import java.util.Map;

public interface ConsInterface {


    /**
     * Only the reference is final; any class can add or remove entries, and HashMap does no
     * locking, so callers on different threads must coordinate their own access.
     */
    Map<String, Object> map = new HashMap<String, Object>();
    String HTTP_URL = "http://api.app.example:12300";

    /**
     * Held as an int, so any response code must be an int to compare equal with it.
     */
    int CODE_SUCCESS = 9000000;

    /**
     * The two action strings differ, so code that registers for one will not see the other.
     */
    String RECEIVER_DELETE_ME = "cn.briveto.me.delete";

    String RECEIVER_HEARD = "cn.briveto.heard";





    // 私钥
    String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";


        /*----------------------------------------------------------------------------------------*/
        /*===========================================登录注册相关=================================*/

    /**
     * 登录
     */
    String Handler_doLogin = "UserBaseHandler.doLogin";

    /**
     * 首页加载最新推荐
     */
    String Handler_PicPrefix = "DateLineHandler.getPicPrefix";

    /**
     * 首页刷新
     */
    String Handler_PicReflash = "DateLineHandler.getPicReflash";

    /**
     * 获取七牛token
     */
    String Handler_Uptoken = "QiniuHandler.getUptoken";

    /**
     * 拿到图片评论列表
     */
    String Handler_PicCommentsReflash = "DateLineHandler.getPicCommentsReflash";


    /*----------------------------------------------------------------------------------------*/
        /*===========================================个人页相关===================================*/

    /**
     * 获取我发布的图片前缀缓存
     */
    String Handler_GetPrefixByUser = "DateLineHandler.getPicPrefixByUser";

    /**
     * 下载我发布的图片
     */
    String Handler_GetReflashByUser = "DateLineHandler.getPicReflashByUser";

    /**
     * 拿到七牛头像上传验证
     */
    String Handler_HeadUptoken = "QiniuHandler.getHeadUptoken";
    /**
     * The four option values run from 1 to 4 and are distinct, so one switch can tell them apart;
     * a new option needs an unused number.
     */
    int FLAG_OPTION_GRID_IMAGE = 1;
    int FLAG_OPTION_LONG_IMAGE = 2;
    int FLAG_OPTION_SHORT_HEAD_IMAGE = 3;
    int FLAG_OPTION_LONG_HEAD_IMAGE = 4;



    /**
     * 过去个人信息接口
     */
    String Handler_PersonInfo = "PersonalHandler.getPersonalInfo";
    /**
     * The value differs from the constant's name in spelling and case, so lookups must go through
     * the constant rather than retyping the text.
     */
    String MAP_NAME_MAINPICREFLASH = "mianpicreflash";
    String MAP_NAME_MEPICREFLASH = "MePicReflash";




    /*----------------------------------------------------------------------------------------*/
    /*===========================================关注相关===================================*/

    /**
     * 我的关注
     */
    String Handler_GetAtten = "ConcernHandler.getAttentions";

    /**
     * 我的粉丝
     */
    String Handler_GetFans = "ConcernHandler.getFans";

    /**
     * 关注粉丝
     */
    String Handler_AddAtt = "ConcernHandler.addAttention";

    /**
     * 取消关注
     */
    String Handler_CancelAtt = "ConcernHandler.cancelAttention";
    String MAP_NAME_PERSONINFO = "personinfo";
    String MAP_NAME_MEMESSAGEINFO = "memessageinfo";
    /**
     * MAP_NAME_USERID and SP_USER_ID share the value userid, and MAP_NAME_PERSONINFO and
     * Par_PersonInfo share personinfo, so in any one store an entry written under one name of a
     * pair is read back under the other.
     */
    String MAP_NAME_USERID = "userid";
    String SP_USER_ID = "userid";
    String Par_PersonInfo = "personinfo";






    /*----------------------------------------------------------------------------------------*/
    /*===========================================下载相关===================================*/

    /**
     * 获取图片下载token
     */
    String Handler_Downloadtoken = "QiniuHandler.getDownloadtoken";



    /*----------------------------------------------------------------------------------------*/
    /*===========================================私信相关===================================*/


    String HANDLER_SENDMESSAGE = "MessageHandler.sendMessage";


    /**
     * Fixed at 0, the same value an unset int field would hold.
     */
    int SENDMESSAGE_ADAPTER_NUM = 0;

    /**
     * Like the other handler names, this follows the Class.method pattern and is passed as plain
     * text, so a typo is only caught at runtime.
     */
    String HANDLER_LISTTOLAST_MESSAGE = "MessageHandler.getMessageListToLast";

    /**
     * 刷新新消息
     */
    String HANDLER_REFLASHNEW = "MessageHandler.getMessageListReflashNew";


    /*----------------------------------------------------------------------------------------*/
    /*===========================================评论相关===================================*/


    String HANDLER_SETPICCOMMENT = "CommentsHandler.postPicComment";

    /**
     * 回复评论
     */
    String HANDLER_RELYCOMMENT = "CommentsHandler.postCommentReply";




}
