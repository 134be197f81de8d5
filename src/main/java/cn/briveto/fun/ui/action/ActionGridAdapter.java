/*
 * Binds the shared list of HomeItemModel photos to square grid cells, three per row, each loading
 * a server-side thumbnail by appending a size suffix to the photo URL. The list is owned by the
 * caller and read on every call, so the caller must call notifyDataSetChanged after changing it.
 * Tapping a cell converts its model to JSON with Gson and opens DetailedActivity with it as the
 * "item" parameter.
 */
package cn.briveto.fun.ui.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.model.HomeItemModel;
import cn.briveto.fun.ui.account.DetailedActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.CommonUtils;
import cn.briveto.fun.util.DensityUtil;
import cn.briveto.fun.util.DensityUtils;
import cn.briveto.fun.util.ImageUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ActionGridAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Same list instance the activity fills; it is not copied.
     */
    private List<HomeItemModel> items;
    private Context context;
    private LayoutInflater layoutInflater;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions photoDisplayOptions;
    private Handler mHandler = new Handler();
    private int imageSize;
    private int imageWidth;
    private String qiniuSuffix;//七牛图片缩略大小后缀

    public ActionGridAdapter(Context context, List<HomeItemModel> list) {
        this.items = list;
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        photoDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img_bg)
                .showImageForEmptyUri(R.drawable.default_img_bg)
                .showImageOnFail(R.drawable.default_img_bg).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
        // Cell width in pixels: screen width minus 12 dp, split in three. E.g. 1080 px at density
        // 3 gives (1080 - 36) / 3 = 348.
        imageWidth = (ImageUtils.getScreenSize(context)[0] - DensityUtils.dip2px(context, 12)) / 3;
        imageSize = DensityUtil.dip2px(context, imageWidth);
        // Thumbnail size suffix such as "348x348", so the server returns an image matching the
        // cell.
        qiniuSuffix = imageWidth + "x" + imageWidth;
    }

    public int getCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public HomeItemModel getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New cells are sized square once here; recycled cells keep that size.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.action_grid_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.grid_image);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            lp.height = imageWidth;
            lp.width = imageWidth;
            holder.imageView.setLayoutParams(lp);
            convertView.setTag(holder);
            Log.d("ActionGridAdapter", "无复用");
        } else {
            Log.d("ActionGridAdapter", "复用");
            holder = (ViewHolder) convertView.getTag();
        }
        // The holder is tagged on the image view so onClick, which receives only the view, can
        // find the bound position.
        holder.imageView.setTag(holder);
        // Updated on every bind because a recycled view can move to a different position.
        holder.position = position;
        ImageView imageView = holder.imageView;
        // E.g. a photo URL plus "?imageMogr/v2/thumbnail/348x348" asks for a 348-pixel thumbnail.
        ImageLoader.getInstance().displayImage(items.get(position).getPic_url() + "?imageMogr/v2/thumbnail/"
                + qiniuSuffix, imageView, photoDisplayOptions);
        holder.imageView.setTag(holder);
        holder.imageView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }
        // A view without a holder tag is ignored.
        ViewHolder h = (ViewHolder) v.getTag();
        if (h == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.grid_image:
                Gson gson = new Gson();
                // Gson round-trip turns the model into a JsonObject whose string form is passed on
                // as "item".
                JsonObject item = gson.fromJson(gson.toJson(items.get(h.position)),
                        JsonObject.class);
                Params paren = new Params();
                paren.put("item", item.toString());
                Intent intent = new Intent(context, DetailedActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                ActivityUtility.switchTo(context, intent, paren);
                break;
            default:
                break;
        }
    }

    /**
     * Caches the image view of a cell and the position last bound to it.
     */
    class ViewHolder {
        ImageView imageView;
        int position;
    }
}
