/*
 * Shows the messages one other user sent and opens that conversation when a row is tapped. On
 * creation it prepares the avatar image options and the action bar, then reads the other user's id
 * from the launching intent. Only when extras exist does it create the list and adapter and send
 * the request. The request callback appends to the same list the adapter reads and then notifies
 * it, so initdate must run before getdatelist. Each row shows the nickname, time text, avatar and
 * a Base64-decoded message body.
 */
package cn.briveto.fun.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.bean.ChatMsgEntity;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.JsonUtil;

import com.cocosw.bottomsheet.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class LetterListActivity  extends BaseActivity{
	private ActionBar actionbar;
	@InjectView(R.id.activty_listview)
	ListView mListview;
	/**
	 * Other user's id, read from the "taguserid" extra; it is the request's target, the sender
	 * filter for replies and the id passed on when a row is tapped.
	 */
	private String taguserid;
	private myAdapter adapter;
	/**
	 * Created only in initdate, so it stays null when the intent carries no extras.
	 */
	private List<ChatMsgEntity> list;
	@Inject
	private LayoutInflater mInflater;
	private String style;
	private DisplayImageOptions headDisplayOptions ;
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_listview);
		// Built once and reused for every row's avatar, so one placeholder drawable stands in for
		// loading, empty and failed images.
		headDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_headload_bg)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_headload_bg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_headload_bg)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();// 构建完成
		settingActionBar();
		Intent intent=getIntent();
		Bundle bundle =intent.getExtras();
		// Without extras no adapter is attached and no request is sent, so the list view stays
		// empty.
		if(bundle!=null){
			taguserid=(String) bundle.get("taguserid");
			initdate();
			getdatelist();
		}else{
			taguserid=null;
			style=null;
		}

	}
	private void initdate() {
		list =new ArrayList<ChatMsgEntity>();
		adapter =new myAdapter();
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
				// The target id comes from taguserid rather than the row, since every kept row has
				// that user as sender; only the nickname is read from the tapped entity.
				Params params = Params.build().put("target_user_uuid",taguserid).put("nickname",list.get(position).getTarget_nick_name());
				ActivityUtility.switchTo(LetterListActivity.this,LetterActivity.class,params);
			}
		});

	}
	
	
	private class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A row is inflated only when no recycled view is offered, with its children cached in
			// a ViewHolder stored as the view's tag; every field is then rebound from the entity
			// at this position.
			ChatMsgEntity entity=list.get(position);
			if(convertView==null)
			{
				
				convertView=mInflater.inflate(R.layout.activity_newsandcomment_items, null);// 得到一个Item
				holder=new ViewHolder();
				holder.tvSendTime =(TextView)convertView.findViewById(R.id.text_news_time);
				holder.heand_image =(CircleImageView)convertView.findViewById(R.id.head_image);
				holder.tvContent =(TextView)convertView.findViewById(R.id.text_news_message);
				holder.textname=(TextView)convertView.findViewById(R.id.text_news_name);
				convertView.setTag(holder);
			}
			else{	
				holder=(ViewHolder)convertView.getTag();
			}
				holder.textname.setText(entity.getTarget_nick_name());
			
				holder.tvSendTime.setText(DataManager.getTimeBetween(entity.getDate_time()));
				// Resetting to the default head first keeps a recycled row from showing the
				// previous entity's avatar while the new one loads.
				holder.heand_image.setImageResource(R.drawable.head_image);
				ImageLoader.getInstance().displayImage(entity.getTarget_head_img(),holder.heand_image,headDisplayOptions);
				// The message field arrives Base64 encoded; the decoded bytes become a String in
				// the platform default charset, and a malformed value makes decode throw
				// IllegalArgumentException.
				holder.tvContent.setText
				(new String(Base64.decode(entity.getMessage(),Base64.DEFAULT)));
				return convertView;
		}
		
		class ViewHolder{
			public TextView tvSendTime;
			public CircleImageView heand_image;
			public TextView textname;
			public TextView tvContent;
			public boolean isComMsg = true;
			}
		}
/**
 * Posts the logged-in user's id, taken from the "userid" shared preference, and the target id
 * under the handler name MessageHandler.getMessageListReflashNew; the reply is handled in the
 * callback below.
 */
private void getdatelist() {
	
	JsonObject jsonobject = new JsonObject();
	jsonobject.addProperty("user_uuid",SharedPrefsUtils.getStringPreference(this, "userid"));
	jsonobject.addProperty("target_user_uuid",taguserid);
	RequestParams params = HttpUtil.buildParams("MessageHandler.getMessageListReflashNew",jsonobject);
    HttpUtil.post("http://api2.app.example:12300", params,this,new AsyncHttpResponseHandlerNoDialogWrapper(this) {
        @Override
        public void onSuccessHandledException(String response) {
    		 JsonObject rootObject = new JsonParser().parse(response).getAsJsonObject();
    	        int code = rootObject.get("code").getAsInt();
    	        // Any other code leaves the list untouched; the nickname and avatar sit once in
    	        // data, not in each message.
    	        if (code == HttpUrls.CODE_SUCCESS) {
    	            JsonObject data = rootObject.get("data").getAsJsonObject();
    	            String head_image=JsonUtil.jsonElementToString(data.get("target_head_img"));
    	            String nick_name=JsonUtil.jsonElementToString(data.get("target_nick_name"));
    	            JsonArray messages=JsonUtil.jsonElementToArray(data.get("messages"));
    	            for (JsonElement element : messages)
    	            {   
    	            	JsonObject messageObject = element.getAsJsonObject();
    	            	Gson gson=new Gson();
    	            	ChatMsgEntity entity=gson.fromJson(messageObject, ChatMsgEntity.class);
    	            	entity.setTarget_nick_name(nick_name);
    	            	// Only messages whose from_user_uuid equals taguserid are kept, each
    	            	// flagged with setMeorOther(true) and given the shared avatar. For
    	            	// example, a reply of three messages of which two come from taguserid adds
    	            	// two rows.
    	            	if(taguserid.equals(entity.getFrom_user_uuid())){
    	            		entity.setMeorOther(true);
						entity.setTarget_head_img(head_image);
						list.add(entity);}
    	            }
    	            // Notified once after the loop, so the list view refreshes a single time per
    	            // reply.
    	            adapter.notifyDataSetChanged();
    	           }
       }
    });
 
}


/**
 * Enables the up arrow, the title and custom views, and sets this screen's title.
 */
private void settingActionBar(){
	actionbar = getSupportActionBar();
	actionbar.setDisplayHomeAsUpEnabled(true);
	actionbar.setDisplayShowTitleEnabled(true);
	actionbar.setDisplayShowCustomEnabled(true);
	actionbar.setTitle("私信");
}
}
