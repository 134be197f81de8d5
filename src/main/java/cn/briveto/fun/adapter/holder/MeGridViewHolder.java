/*
 * Shows one square image cell sized to a third of the screen width. A cached image is displayed
 * directly by its pic_uuid; otherwise a placeholder is shown and the backend is asked for a
 * download token using pic_uuid and qiniu_key, and the token is handed to ImageLoaderUtil together
 * with the uuid. Because the reply is asynchronous and cells are recycled, the callback ignores
 * replies for an item the cell no longer holds. The screen size is measured once per holder, in
 * the constructor.
 */
package cn.briveto.fun.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.briveto.fun.R;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.util.ImageLoaderUtil;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * @description 图片网格
 * 
 */

@LayoutId(R.layout.grid_item)
public class MeGridViewHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.item_imageview)
    ImageView gridImageView;

    private ImageSize imageSize = new ImageSize(100, 100);

    /**
     * Holds [width / 3, height / 3] in pixels; only index 0 is used for the cell size.
     */
    private int[] screenSize;

    public MeGridViewHolder(View view) {
        super(view);
        screenSize = getScreenSize(getContext());
    }

    public void onSetValues(JsonObject item, PositionInfo positionInfo) {

        // The holder's context must be an Activity or this cast throws ClassCastException.
        Activity context = (Activity) getContext();
        // Width and height are both set to a third of the screen width, e.g. 360×360 on a
        // 1080-pixel-wide screen.
        int defaultIconWidth = screenSize[0];
        gridImageView
                .setLayoutParams(new LinearLayout.LayoutParams(defaultIconWidth,
                        defaultIconWidth));

        // 取私有的key
        String picUuid = JsonUtil.jsonElementToString(item.get("pic_uuid"));
        String qiniuKey = JsonUtil.jsonElementToString(item.get("qiniu_key"));
        loadPublicImage(item, context, picUuid, qiniuKey);

    }

    private void loadPublicImage(final JsonObject jsonObject, Activity context,
            final String picUuid, String qiniuKey) {

        // 判断缓存是否有这张图
        boolean isExistCacheFile = ImageLoaderUtil.isExistCacheFile(
                picUuid, gridImageView);
        // The cache lookup and the later download both use picUuid as the key, so an image fetched
        // once is shown directly on the next bind.
        if (isExistCacheFile) {

            ImageLoader.getInstance().displayImage(picUuid, gridImageView);
        } else {

            // The placeholder replaces any image left by the item this recycled cell showed
            // before.
            gridImageView.setImageResource(R.drawable.default_img_bg);

            // 获取下载token
            JsonObject data = new JsonObject();
            data.addProperty("pic_uuid", picUuid);
            data.addProperty("qiniu_key", qiniuKey);
            RequestParams params = HttpUtil
                    .buildParams("QiniuHandler.getDownloadtoken", data);
            // The request runs asynchronously; by the time it answers the cell may be bound to
            // another item, which the callback checks.
            HttpUtil.post("http://api2.backend.example:12300", params, context,
                    new AsyncHttpResponseHandlerNoDialogWrapper(context) {

                        @Override
                        public void onSuccessHandledException(String response) {
                            JsonObject data = new JsonParser().parse(response)
                                    .getAsJsonObject();
                            // The token is used only with code 9000000, and only while the cell
                            // still holds this item.
                            if (JsonUtil.jsonElementToInteger(data.get("code")) != HttpUrls.CODE_SUCCESS
                                    || jsonObject != getItem()) {
                                return;
                            }
                            String qiniuDowntoken = JsonUtil
                                    .jsonElementToString(data
                                            .get("qiniu_downtoken"));

                            // Receives the token and the same picUuid that the cache check used.
                            ImageLoaderUtil.displayImage(
                                    qiniuDowntoken, picUuid,
                                    gridImageView);

                        }
                    });
        }
    }

    /**
     * Returns a listener that only sets the finished bitmap on the grid image; start, failure and
     * cancel do nothing.
     */
    protected ImageLoadingListener getGridViewLoadListener() {
        return new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                gridImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };
    }
    
    /**
     * 获取屏幕长宽的三分之一
     */
    private int[] getScreenSize(Context context){
        int[] screenSize = new int[2];
        int width;
        int height;
        Point outSize = new Point();
        //获取一个 WindowManager
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Newer devices use Display.getSize; otherwise the older getWidth and getHeight calls give
        // the same measurements.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            wm.getDefaultDisplay().getSize(outSize);
            //分别获取屏幕的宽高
            width = outSize.x / 3;
            height = outSize.y / 3;
        }else{
            Display  display = wm.getDefaultDisplay();
            width = display.getWidth()/3;
            height = display.getHeight()/3;
        }
        screenSize[0] = width;
        screenSize[1] = height;
        return screenSize;
    }
}
