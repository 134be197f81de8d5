/*
 * Fetches a user's picture feed, a user's profile, one picture's details with its comments, and
 * picture download tokens from the app's API. It then hands each result to the UI by filling a
 * shared list, posting a Handler message, loading an ImageView or opening DetailedActivity. Every
 * request builds its parameters from a handler method name plus a small JSON object and posts them
 * asynchronously, so each method returns before the reply arrives and all work on the result
 * happens in the anonymous callbacks. Most replies are parsed as a JSON object whose "code" field
 * is compared with HttpUrls.CODE_SUCCESS before "data" is read. The constructor stores the context
 * and list in static fields that the feed request reads, so an instance must be created first, and
 * each new instance replaces both for every caller.
 */
package cn.briveto.fun.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.ui.account.DetailedActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 图片评论刷新
 */

public class GetpersonpicReflash {
	/** 所有数据集合 **/
	public static ArrayList<JsonObject> adapterData;
	/**
	 * Shared by all instances and the static feed request; it holds the context last passed to the
	 * constructor, which sends the feed request and shows its failure toast.
	 */
	private static Context context;

	/**
	 * Only sets the two static fields; the caller's list is kept by reference, so items appended
	 * by the feed request appear directly in that list.
	 */
	public GetpersonpicReflash(BaseActivity activity, ArrayList<JsonObject> adapterData) {
		GetpersonpicReflash.context = activity;
		GetpersonpicReflash.adapterData = adapterData;
	}

    /**
     * 获取个人所有数据
     */
    public static void getPersonPicReflash(String tag_id,final int flag) {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("user_uuid", tag_id);
        try {
            RequestParams params = HttpUtil.buildParams("DateLineHandler.getPicReflashByUserNew2", jsonobject);
            // The call returns at once and the list is filled later in the success callback;
            // nothing here notifies an adapter when items arrive.
            HttpUtil.post("http://api.service.example:12300", params, context,
                    new AsyncHttpResponseHandlerNoDialogWrapper(context) {
                        @Override
                        public void onSuccessHandledException(String response) {
                            JsonParser parser = new JsonParser();
                            JsonObject jo = parser.parse(response).getAsJsonObject();
                            int code = JsonUtil.jsonElementToInteger(jo.get("code"));
                            // A non-success code leaves the list unchanged with no message, unlike
                            // the failure callback below, which shows a toast.
                            if (code == HttpUrls.CODE_SUCCESS) {
                    			JsonArray jsonarray = JsonUtil.jsonElementToArray(jo.get("data"));
                    			Iterator<JsonElement> iterator = jsonarray.iterator();
                    			// Every element of data is appended in reply order; the list is
                    			// never cleared or de-duplicated, so repeating the request for the
                    			// same user adds the same items again.
                    			while (iterator.hasNext()) {
                    				JsonObject item = iterator.next().getAsJsonObject();
                    				adapterData.add(item);
                    			}
                        }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Runs the wrapper's own failure handling first, then shows a short
							// network error toast.
							super.onFailure(statusCode, headers, responseBody,
									error);
							Toast.makeText(context, "网路不好，获取数据失败",
									Toast.LENGTH_SHORT).show();
						
                    }

										
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*显示图片*/
    public static void loadPublicImage(final Activity context, final String picUuid, String qiniuKey, final ImageView publicPicImageview) {
        // When a cached image exists for picUuid it is shown directly by that uuid and no request
        // is made.
        boolean isExistCacheFile = ImageLoaderUtil.isExistCacheFile(picUuid, publicPicImageview);
        if (isExistCacheFile) {
            ImageLoader.getInstance().displayImage(picUuid, publicPicImageview);
        } else {
            // Otherwise the placeholder is shown at once while a download token is requested with
            // the picture uuid and storage key.
            publicPicImageview.setImageResource(R.drawable.default_img_bg);
            JsonObject data = new JsonObject();
            data.addProperty("pic_uuid", picUuid);
            data.addProperty("qiniu_key", qiniuKey);
            RequestParams params = HttpUtil.buildParams("QiniuHandler.getDownloadtoken", data);
            HttpUtil.post("http://api.service.example:12300", 
            		params, 
            		context,
                    new AsyncHttpResponseHandlerNoDialogWrapper(context) {
                        @Override
                        public void onSuccessHandledException(String content) {
                    		JsonObject data = new JsonParser().parse(content).getAsJsonObject();

                    		data.get("code").getAsInt();
                    		String qiniu_downtoken = data.get("qiniu_downtoken").getAsString().trim();
                    		Log.i("LoginActivity","picUuid:"+picUuid);
                    		// Only a non-empty trimmed token starts the image load; with an empty
                    		// token the placeholder stays in place.
                    		if (StringUtils.isNotEmpty(qiniu_downtoken)) {
                    			ImageLoaderUtil.displayImage(qiniu_downtoken,picUuid,publicPicImageview,ImageLoaderUtil.getImageLoaderOptions(R.drawable.default_img_bg));
                    		}

                        }


                    });
        }
    }
    /*
     * 回显数据
     */
	public static String getPersonInfo(String tag_id, final Activity activity, final Handler handler) {
		StringBuffer list = new StringBuffer();
		JsonObject jsonobject = new JsonObject();
		jsonobject.addProperty("user_uuid", tag_id);
		// The same id is sent as both user and target user, so the profile is requested as seen by
		// that same user.
		jsonobject.addProperty("target_user_uuid", tag_id);
		try {
			RequestParams params = HttpUtil.buildParams("PersonalHandler.getPersonalInfo", jsonobject);
			HttpUtil.post("http://api.service.example:12300", params, activity,
					new AsyncHttpResponseHandlerNoDialogWrapper(activity) {
						@Override
						public void onSuccessHandledException(String response) {
							JsonParser parser = new JsonParser();
							JsonObject jo = parser.parse(response).getAsJsonObject();
							int code = JsonUtil.jsonElementToInteger(jo.get("code"));
							if (code == HttpUrls.CODE_SUCCESS) {
							// On success the raw response string, not the parsed object, is posted
							// to the handler, leaving parsing to it; other codes send nothing.
							Message msg = new Message();
							msg.obj = response;
							handler.sendMessage(msg);
							}
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list.toString();

	}
	
	/*查询指定图片的评论并跳转详情*/
    public static void getPersonPicReflash(String tag_id, final String commentuuid, final String datetime, String picuuid, final Activity activity) {
        // Fetches one picture's details and comments and, when the picture exists, opens
        // DetailedActivity with commentuuid attached as the selection.
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("user_uuid", tag_id);
         jsonobject.addProperty("pic_uuid", picuuid);
        try {
            RequestParams params = HttpUtil.buildParams("DateLineHandler.getEventPicCommentsNormal", jsonobject);
            HttpUtil.post("http://api.service.example:12300", params, activity,
                    new AsyncHttpResponseHandlerNoDialogWrapper(activity) {
					
						@Override
						public void onSuccessHandledException(String response) {
						
						JsonParser parser = new JsonParser();
						JsonObject jo = parser.parse(response).getAsJsonObject();
						int code = JsonUtil.jsonElementToInteger(jo.get("code"));
						JsonObject data = JsonUtil.jsonElementToJsonObject(jo.get("data"));
						// A non-success code and a transport failure show the same toast, so the
						// user sees no difference between them.
						if(code!=HttpUrls.CODE_SUCCESS){
							Toast.makeText(activity, "网路不好，获取数据失败", Toast.LENGTH_SHORT).show();
						  }else {
							   // A reply without pic_datas or with an empty pic_uuid opens nothing
							   // and shows no message.
							   JsonObject picdatas =JsonUtil.jsonElementToJsonObject(data.get("pic_datas"));
							    String pic_uuid=JsonUtil.jsonElementToString(picdatas.get("pic_uuid"));
							    if (!TextUtils.isEmpty(pic_uuid)) {
							    // Copies selected picture fields plus the comments array under
							    // "comments"; Gson stores a field absent from the reply as
							    // JsonNull.
							    JsonObject item = new JsonObject();
								item.add("commentsCount", picdatas.get("commentsCount"));
								item.add("date_time", picdatas.get("date_time"));
								item.add("favorite", picdatas.get("favorite"));
								item.add("head_img", picdatas.get("head_img"));
								item.add("isFavorite", picdatas.get("isFavorite"));
								item.add("nick_name", picdatas.get("nick_name"));
								item.add("pic_action", picdatas.get("pic_action"));
								item.add("pic_type", picdatas.get("pic_type"));
								item.add("qiniu_key", picdatas.get("qiniu_key"));
								item.add("user_uuid", picdatas.get("user_uuid"));
								item.add("comments", data.get("comments_data"));
								item.add("pic_uuid", picdatas.get("pic_uuid"));
							    // The comment uuid is the only field not taken from the reply.
							    item.addProperty("selection", commentuuid);
								// The item travels as a JSON string under the key "item", so
								// DetailedActivity must parse it back.
								Params paramsdata = Params.build().put("item", item.toString());
								ActivityUtility.switchTo(activity, DetailedActivity.class, paramsdata);
							    }
                      
						 }

						}
	                    @Override
	                    public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody,
									error);
							Toast.makeText(activity, "网路不好，获取数据失败",
									Toast.LENGTH_SHORT).show();
						
                    }
					}

            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
   /*跳转图片详情*/
    public static void getPersonPic(String tag_id, final String picuuid, final Activity activity) {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("user_uuid", tag_id);
         jsonobject.addProperty("pic_uuid", picuuid);
        try {
            RequestParams params = HttpUtil.buildParams("DateLineHandler.getEventPicCommentsNormal", jsonobject);
            HttpUtil.post("http://api.service.example:12300", params, activity,
                    new AsyncHttpResponseHandlerNoDialogWrapper(activity) {
                    	// Field of the callback object; it stays null unless a reply with a
                    	// matching picture uuid is handled.
                    	private Params params;
                        @Override
                        public void onSuccessHandledException(String response) {
                        	JsonParser parser = new JsonParser();
                            JsonObject jo = parser.parse(response).getAsJsonObject();
                            int code = JsonUtil.jsonElementToInteger(jo.get("code"));
                            JsonObject data = JsonUtil.jsonElementToJsonObject(jo.get("data"));
                            // This code shows the deleted-picture toast and skips navigation; it
                            // is checked before the success code.
                            if (code == -99999) {
                            	ToastUtil.show(activity,"该图片已删除！");
							} else if (code == HttpUrls.CODE_SUCCESS) {
                            	JsonObject picdatas = JsonUtil.jsonElementToJsonObject(data.get("pic_datas"));
                            	String pic_uuid = JsonUtil.jsonElementToString(picdatas.get("pic_uuid"));
                            						// Navigation data is built only when the returned
                            						// uuid equals the requested one; unlike the comment
                            						// variant, no selection entry is added.
                            						if ((pic_uuid.equals(picuuid))) {
								JsonObject item = new JsonObject();
                    			item.add("commentsCount", picdatas.get("commentsCount"));
    						    item.add("date_time", picdatas.get("date_time"));
    						    item.add("favorite", picdatas.get("favorite"));
    						    item.add("head_img", picdatas.get("head_img"));
    						    item.add("isFavorite", picdatas.get("isFavorite"));
    						    item.add("nick_name", picdatas.get("nick_name"));
    						    item.add("pic_action", picdatas.get("pic_action"));
    						    item.add("pic_type", picdatas.get("pic_type"));
    						    item.add("qiniu_key", picdatas.get("qiniu_key"));
    						    item.add("user_uuid", picdatas.get("user_uuid"));
    						    item.add("comments", data.get("comments_data"));
    						    item.add("pic_uuid", picdatas.get("pic_uuid"));
    						    params = Params.build().put("item", item.toString());
                            }
    						// Runs for every success reply, whether or not the uuids matched and
    						// params was set.
    						ActivityUtility.switchTo(activity, DetailedActivity.class, params);
                        }
                        	}
						 @Override
	                    public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody,
									error);
							Toast.makeText(activity, "网路不好，获取数据失败",
									Toast.LENGTH_SHORT).show();
						
                    }
					}

            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
