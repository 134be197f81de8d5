/*
 * Holds, as interface constants, the server base address in HTTP_URL, dotted Handler.method
 * strings that name remote calls, a set of integer result codes and a profile link. Fields of an
 * interface are implicitly public static final, so callers read them as HttpUrls.X or by
 * implementing the interface. Some names share one value. CONCERN_HANDLER_GETATTENTIONS and
 * CONCERN_HANDLER_GET_ATTENTIONS both hold ConcernHandler.getAttentions.
 * MESSAGE_HANDLER_SENDMESSAGE and MESSAGE_HANDLER_SEND_MESSAGE both hold
 * MessageHandler.sendMessage, and DATELINE_HANDLER_GETPICCOMMENTSREFLASH equals
 * DATE_LINE_HANDLER_GET_PIC_COMMENTS_REFLASH, so editing one leaves its twin unchanged.
 */
package cn.briveto.fun.common;

/**
 * 网络请求
 * 
 */
public interface HttpUrls {
	/**
	 * HTTPURL
	 */
	String HTTP_URL = "http://api.sample.example:12300";
	/**
	 * 验证码
	 */
	String SENDMESSAGE = "ClientHandler.verifyCode";
	/**
	 * 获取分享内容
	 */
	String GET_SHARE_TITLE_TEXT = "ShareHandler.getShareContent";
	/**
	 * h5用户登录
	 */
	String CALLLOGIN = "UserBaseHandler.doLoginNew";

	/**
	 * 用户登陆
	 */
	String HANDLER_DOLOGIN = "UserBaseHandler.doLogin";
	/**
	 * 获取动态图片刷新
	 */
	String DATELINE_HANDLER_GETDYNAMIC_PICREFLASH = "DateLineHandler.getDynamicPicReflash";
	/**
	 * 获取动态图片刷新
	 */
	String DATELINE_HANDLER_GETPICCOMMENTSREFLASH = "DateLineHandler.getPicCommentsReflash";
	/**
	 * 获取动态图片刷新
	 */
	String DATELINE_HANDLER_GETEVENTPIC_COMMENTSNORMAL = "DateLineHandler.getEventPicCommentsNormal";
	/**
	 * 获取推荐动态数据刷新
	 */
	String DATE_LINE_HANDLER_GET_PIC_REFLASH = "DateLineHandler.getPicReflashNew";
	/**
	 * 获取关注动态数据刷新
	 */
	String DATE_LINE_HANDLER_GET_CONCER_PIC_REFLASH = "DateLineHandler.getConcerPicReflashNew";
	/**
	 * 获取关注动态数据刷新
	 */
	String DATE_LINE_HANDLER_GET_CONCER_PIC_PREFIX = "DateLineHandler.getConcerPicPrefixNew";
	/**
	 * 获取推荐动态数据加载更多
	 */
	String DATE_LINE_HANDLER_GET_PIC_PREFIX = "DateLineHandler.getPicPrefixNew";
	/**
	 * 获取动态数据刷新
	 */
	String DATE_LINE_HANDLER_GET_CONCER_PIC_REFLASH2 = "DateLineHandler.getConcerPicReflashNew2";
	/**
	 * 获取动态数据刷新
	 */
	String DATE_LINE_HANDLER_GET_CONCER_PIC_PREFIX2 = "DateLineHandler.getConcerPicPrefixNew2";
	/**
	 * 获取动态数据加载更多
	 */
	String DATE_LINE_HANDLER_GET_PIC_PREFIX_BY_USER = "DateLineHandler.getPicPrefixByUserNew2";
	/**
	 * 获取动态数据刷新
	 */
	String DATE_LINE_HANDLER_GET_PIC_REFLASH_BY_USER = "DateLineHandler.getPicReflashByUserNew2";
	/**
	 * 获取动态数据刷新
	 */
	String DATE_LINE_HANDLER_GET_PIC_REFLASH2 = "DateLineHandler.getPicReflashNew2";
	/**
	 * 获取动态数据加载更多
	 */
	String DATE_LINE_HANDLER_GET_PIC_PREFIX2 = "DateLineHandler.getPicPrefixNew2";
	/**
	 * 获取动态数据刷新
	 */
	String DATE_LINE_HANDLER_GET_PIC_COMMENTS_REFLASH = "DateLineHandler.getPicCommentsReflash";

	/**
	 * 获取动态评论数据刷新
	 */
	String GET_PIC_COMMENTS_TO_LAST = "DateLineHandler.getPicCommentsToLast";

	/**
	 * 搜索用户
	 */
	String PERSONAL_HANDLER_SEARCH_NAME = "PersonalHandler.searchName";
	/**
	 * 获取个人信息
	 */
	String PERSONAL_HANDLER_GET_PERSONAL_INFO = "PersonalHandler.getPersonalInfo";
	/**
	 * 关注取消
	 */
	String CONCERN_HANDLER_CANCEL_ATTENTION = "ConcernHandler.cancelAttention";
	/**
	 * 修改个人昵称
	 */
	String USER_BASE_HANDLER_MODIFY_NICK = "UserBaseHandler.modifyNick";
	/**
	 * 修改个人修改性别
	 */
	String USER_BASE_HANDLER_MODIFY_SEX = "UserBaseHandler.modifySex";
	/**
	 * 检查
	 */
	String USER_BASE_HANDLER_CHECK_USER = "UserBaseHandler.checkUser";
	/**
	 * 收藏
	 */
	String PIC_HANDLER_ADD_FAVORITE = "PicHandler.addFavorite";
	/**
	 * 收藏取消
	 */
	String PIC_HANDLER_CANCEL_FAVORITE = "PicHandler.cancelFavorite";
	/**
	 * 关注：
	 */
	String CONCERN_HANDLER_ADD_ATTENTION = "ConcernHandler.addAttention";
	/**
	 * 删除图片
	 */
	String PIC_HANDLER_DELETE_PIC = "PicHandler.deletePic";
	/**
	 * 获取被关注
	 */
	String CONCERN_HANDLER_GETATTENTIONS = "ConcernHandler.getAttentions";
	/**
	 * 获取关注
	 */
	String CONCERN_HANDLER_GET_ATTENTIONS = "ConcernHandler.getAttentions";
	/**
	 * 获取粉丝
	 */
	String CONCERN_HANDLER_GET_FANS = "ConcernHandler.getFans";
	/**
	 * 获取黑名单列表
	 */
	String USER_BASE_HANDLER_GET_BLACK_LIST = "UserBaseHandler.getBlackList";
	/**
	 * 将其从黑名单中移除
	 */
	String USER_BASE_HANDLER_REMOVE_BLACK_LIST = "UserBaseHandler.removeBlackList";
	/**
	 * 添加到黑名单列表
	 */
	String USER_BASE_HANDLER_ADD_BLACK_LIST = "UserBaseHandler.addBlackList";
	/**
	 * 发表一张图片评论
	 */
	String COMMENTS_HANDLER_POST_PIC_COMMENT = "CommentsHandler.postPicComment";
	/**
	 * 回复一条图片的评论
	 */
	String COMMENTS_HANDLER_POST_COMMENT_REPLY = "CommentsHandler.postCommentReply";
	/**
	 * 发私信
	 */
	String MESSAGE_HANDLER_SENDMESSAGE = "MessageHandler.sendMessage";
	/**
	 * The result codes in this interface all lie in the 9000000 block, and this one is at its
	 * base. As int constants of an interface they are compile-time constants, so their values are
	 * copied into calling classes at build time, and a change here takes effect only once those
	 * callers are rebuilt.
	 */
	int CODE_SUCCESS = 9000000;
	/**
	 * 发私信
	 */
	String MESSAGE_HANDLER_SEND_MESSAGE = "MessageHandler.sendMessage";
	/**
	 * 消息刷新
	 */
	String MESSAGE_HANDLER_GETMESSAGE_LISTREFLASHNEW = "MessageHandler.getMessageListReflashNew";
	/**
	 * 上拉加载更多
	 */
	String MESSAGE_HANDLER_GETMESSAGE_LISTTOLAST = "MessageHandler.getMessageListToLast";
	/**
	 * 获取用户动态,评论刷新
	 */
	String USEREVENTS_HANDLER_GETDYNAMIC_COMMENT = "UserEventsHandler.getDynamicComment";
	/**
	 * 获取用户动态,关注刷新
	 */
	String USEREVENTS_HANDLER_GETDYNAMIC_ATTENTION = "UserEventsHandler.getDynamicAttention";
	/**
	 * 获取用户动态,点赞刷新
	 */
	String USEREVENTS_HANDLER_GETDYNAMIC_LIKE = "UserEventsHandler.getDynamicLike";
	/**
	 * 获取用户动态,私信刷新
	 */
	String USEREVENTS_HANDLER_GETDYNAMIC_MESSAGE = "UserEventsHandler.getDynamicMessage";
	/**
	 * 获取当前事件列表
	 */
	String USEREVENTS_HANDLER_GETCURRENTEVENTS = "UserEventsHandler.getCurrentEvents";
	/**
	 * 注册
	 */
	String USER_BASE_HANDLER_REGISTNEW = "UserBaseHandler.registNew";
	/**
	 * 修改密码
	 */
	String USER_BASE_HANDLER_MODIFYPSWD = "UserBaseHandler.modifyPswd";
	/**
	 * 修改地址
	 */
	String USER_BASE_HANDLER_MODIFY_LOCATION = "UserBaseHandler.modifyLocation";
	/**
	 * 获取上传头像七牛调用
	 */
	String QINIUHANDLER_GETHEADUPTOKEN = "QiniuHandler.getHeadUptoken";
	/**
	 * 获取七牛下载凭证
	 */
	String QINIU_HANDLER_GET_PIC_REFLASH = "QiniuHandler.getDownloadtoken";
	/**
	 * 获取七牛上传调用
	 */
	String QINIU_HANDLER_GET_UPTOKEN = "QiniuHandler.getUptoken";
	/**
	 * 获取活动七牛上传调用
	 */
	String QINIU_HANDLER_GET_ACTIVITY_UPTOKEN = "QiniuHandler.getActivityUptoken";
	/**
	 * 表情网址
	 */
	String EXPRESSION_HANDLER_GET_EXPRESSION_DATA_BY_VERSION = "ExpressionHandler.getExpressionDataByVersion";

	/**
	 * The codes from here down are declared out of numeric order (9000003, 9000008, 9000009,
	 * 9000016, 9000017, 9000015, 9000004, 9000018). Keep every value distinct, because two equal
	 * constants cannot both be case labels in one switch and cannot be told apart by an equality
	 * test.
	 */
	int CODE_TITLE = 9000003;
	int CODE_UNASSIST = 9000008;
	int CODE_LETTER_FAILURE = 9000009;
	int CELL_REGISTERED = 9000016;
	int CELL_UNEXISTENCE = 9000017;
	int CODE_BLACKLISTS_USER = 9000015;
	/**
	 * The values leave gaps that no constant here uses: 9000001, 9000002, 9000005 to 9000007 and
	 * 9000010 to 9000014. A new code can take one of them without clashing.
	 */
	int CODE_PARAMETERS = 9000004;
	int CODE_PSW_USERNAME = 9000018;
	/** 新浪微博 */
	public static final String SINAWEIBO_URL = "http://weibo.com/u/1000000000";
	/**
	 * 活动数据刷新
	 */
	String GET_ACTION_REFRESH = "ActivityHandler.getActivityPicReflash";
	/**
	 * 活动数据加载更多
	 */
	String GET_ACTION_LOADMORE = "ActivityHandler.getActivityPicPrefix";
	/**
	 * 活动信息
	 */
	String GET_ACTION_INFO = "ActivityHandler.getActivityInfo";
	/**
	 * 获取活动动态
	 */
	String USER_EVENTS_HANDLER_GET_DYNAMIC_ACTIVITY = "UserEventsHandler.getDynamicActivity";
	
	/**
	 * Shares the ClientHandler prefix with SENDMESSAGE and CLIENT_HANDLER_GET_CLIENT_VERSIONS, so
	 * all three name methods of one handler.
	 */
	String CLIENT_HANDLER_REPORT = "ClientHandler.report";
	/**
	 * 获取版本
	 */
	String CLIENT_HANDLER_GET_CLIENT_VERSIONS = "ClientHandler.getClientVersions";
}
