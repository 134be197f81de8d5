/*
 * Lists comments on the user's posts. HttpGetData.getCurrentCommentEvents is given the handler,
 * whose handleMessage replaces list with the List<DynamicDataComment> in msg.obj, refreshes
 * myAdapter and hides the progress view. myAdapter binds each entry through a recycled ViewHolder:
 * nickname, relative time, Base64-decoded message, a picture loaded through GetpersonpicReflash
 * and an avatar loaded through Universal Image Loader. Tapping a row opens picture details, while
 * tapping the avatar or name opens UserInfoActivity for that commenter. The handler belongs to the
 * looper of the thread that creates the activity, so list changes stay on the UI thread that the
 * adapter reads from.
 */
package cn.briveto.fun.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.HttpGetData;
import cn.briveto.fun.sqlite.table.DynamicDataComment;
import cn.briveto.fun.ui.account.UserInfoActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.CommonUtils;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.GetpersonpicReflash;

import com.cocosw.bottomsheet.CircleImageView;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class CommentActivty extends BaseActivity{
    private ActionBar actionbar;
    @InjectView(R.id.activty_listview) ListView mListview;
    private DisplayImageOptions headDisplayOptions;
    private List<DynamicDataComment> list = new ArrayList<DynamicDataComment>();
    private myAdapter adapter;
    @Inject LayoutInflater mInflater;
    /**
     * @note
     *        处理Object等数据的handler
     */
    Handler handler = new Handler() {
        // Each message carries the full set, so the list is cleared and refilled rather than
        // appended to; msg.obj is cast unchecked to List<DynamicDataComment>.
        public void handleMessage(Message msg) {
            list.clear();
            list.addAll((List<DynamicDataComment>) msg.obj);
            adapter.notifyDataSetChanged();
            hideProgressView();
        };
    };
    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // Avatars show default_headload_bg while loading, for an empty URI and on failure, are
        // cached in memory and on disk, and are decoded as RGB_565, which uses 2 bytes per pixel
        // instead of 4.
        headDisplayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_headload_bg)
            .showImageForEmptyUri(R.drawable.default_headload_bg)
            .showImageOnFail(R.drawable.default_headload_bg)
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .build();
        settingActionBar();
        setContentView(R.layout.activity_listview);
        showProgressView();
        // initDate() must run before getDateList(), because handleMessage calls
        // adapter.notifyDataSetChanged() and the adapter is only created there.
        initDate();
        getDateList();
        adapter.notifyDataSetChanged();
    }

/**
 * @note
 *       initDate list and set item click listener 
 */
    private void initDate() {
        adapter = new myAdapter();
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // isFastDoubleClick drops a rapid repeat tap so the details are opened only once.
                if(!CommonUtils.isFastDoubleClick(view)){
                    toPicDetails(position);
                }
            }
        });
    }
/**
 * @note
 *      get the date list
 */
   private void getDateList() {
       // Results do not come back from this call; they arrive later as a Message on handler.
       HttpGetData.getCurrentCommentEvents("UserEventsHandler.getDynamicComment", CommentActivty.this, handler);
    }
   
/**
 * @param position
 * @note
 *      目的页面GetPersonPicReflash，通知带来的数据.
 */
    private void toPicDetails(int position) {
        // position indexes list directly because this ListView has no header row; the current user
        // id, message id, action time and picture uuid are passed on.
        DynamicDataComment dynamicData = list.get(position);
        GetpersonpicReflash.getPersonPicReflash(
                SharedPrefsUtils.getStringPreference(this, "userid"),
                 dynamicData.getMessageid(), dynamicData.getAction_time(),
                 dynamicData.getPic_uuid(),this);
    }
   
/**
 * @note
 *      初始化titlebar
 */
    private void settingActionBar() {
        actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setTitle("评论");
    }
/**
 * @note
 *       items ViewHolder
 *
 */    
    class ViewHolder {
        public TextView tvSendTime;
        public ImageView picImage;
        public CircleImageView heandImage;
        public TextView textname;
        public TextView textmessage;
        /**
         * The row's current position, rewritten on every bind, so click listeners on a recycled
         * view always resolve the entry it now shows.
         */
        public int position;
    }
    
/**
 * @note
 *      Listview Adapter
 *
 */
    private class myAdapter extends BaseAdapter implements View.OnClickListener {
        public myAdapter() {
           
        }
        @Override
        public int getCount() {
            // The count follows the shared list, which handleMessage replaces before it notifies
            // the adapter.
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
/**
 *  builds the item view
 */    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row view is inflated and its children looked up once; recycled views fetch the
            // same holder back from their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.activity_comment_items, null);
                viewHolder = new ViewHolder();
                viewHolder.tvSendTime = (TextView) convertView
                        .findViewById(R.id.text_news_time);
                viewHolder.picImage = (ImageView) convertView
                        .findViewById(R.id.pic_image);
                viewHolder.heandImage = (CircleImageView) convertView
                        .findViewById(R.id.head_image);
                viewHolder.textname = (TextView) convertView
                        .findViewById(R.id.text_news_name);
                viewHolder.textmessage = (TextView) convertView
                        .findViewById(R.id.text_news_message);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DynamicDataComment entity = (DynamicDataComment) getItem(position);
            viewHolder.textname.setText(entity.getNickname());
            viewHolder.textname.setOnClickListener(this);
            // Both the name and the avatar carry the holder as their tag so onClick can reach its
            // position.
            viewHolder.textname.setTag(viewHolder);
            //时间
            if ("".equals(entity.getAction_time())) {
                viewHolder.tvSendTime
                        .setText(DataManager.getTimeBetween(System.currentTimeMillis()));
            } else {
                long l = Long.parseLong(entity.getAction_time());
                viewHolder.tvSendTime.setText(DataManager.getTimeBetween(l));
            }
            viewHolder.position = position;
            // Messages are stored Base64-encoded and decoded here with the platform default
            // charset.
            String message = new String(Base64.decode(entity.getMessage(),Base64.DEFAULT));
            // A decoded message that is exactly "text_", "cloud_" or "number_" is shown as a fixed
            // notice text instead of the raw value.
            if ("text_".equals(message) || "cloud_".equals(message)|| "number_".equals(message)) {
                message = "发您一个表情";
            }
            viewHolder.textmessage.setText(message);
            //图片
            viewHolder.picImage.setImageResource(R.drawable.default_img_bg);
            GetpersonpicReflash.loadPublicImage(CommentActivty.this,entity.getPic_uuid(),entity.getPic_key(),viewHolder.picImage);
            // 头像
            viewHolder.heandImage.setImageResource(R.drawable.head_image);
            ImageLoader.getInstance().displayImage(entity.getHeadimg(),viewHolder.heandImage,headDisplayOptions);
            viewHolder.heandImage.setTag(viewHolder);
            viewHolder.heandImage.setOnClickListener(this);
            return convertView;
        }
        @Override
        public void onClick(View v) {
            // The tag is the ViewHolder set in getView, which gives the clicked row's position.
            ViewHolder viewHolder = (ViewHolder)v.getTag();
            if(!CommonUtils.isFastDoubleClick(v)){
                // The avatar and the name both open the commenter's profile; any other id is
                // ignored.
                switch (v.getId()) {
                case R.id.head_image:
                    toActivity(viewHolder);    
                    break;
                case R.id.text_news_name:
                    toActivity(viewHolder);
                    break;
                default:
                    break;
                }
            }
        }
        private void toActivity(ViewHolder viewHolder) {
            // The entry is looked up by the holder's stored position, and its user_uuid becomes
            // target_user_uuid for UserInfoActivity.
            DynamicDataComment dynamicDataComment = list.get(viewHolder.position);
            Params params = Params.build().put("target_user_uuid", dynamicDataComment.getUser_uuid());
            ActivityUtility.switchTo(CommentActivty.this, UserInfoActivity.class, params);
        }
    }
}
