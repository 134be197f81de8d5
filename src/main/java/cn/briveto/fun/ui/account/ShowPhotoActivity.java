/*
 * Shows one image, lets the user lay either one speech-bubble EditText or one decoration ImageView
 * over it, and sends the result as a comment. onCreate calls init, which copies the bundled asset
 * pictures into app storage, starts loadImage on a worker thread and wires the buttons. The worker
 * reports back through handler messages, so all view changes happen on the main thread. Grid taps
 * in the popup write the choice into the shared CommentInfo through setEdit or setImage. On
 * confirm, replyCommentInfo posts a reply at once, while upload first gets an upload token, sends
 * the file with IO.putFile and only then calls uploadCommentInfo; either success returns to
 * HomeActivity.
 */
package cn.briveto.fun.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.briveto.fun.R;
import cn.briveto.fun.bean.Comment;
import cn.briveto.fun.bean.CommentInfo;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.ImageComp;
import cn.briveto.fun.util.JsonUtil;

import com.cocosw.bottomsheet.DrawEdxtView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ShowPhotoActivity extends Activity implements OnTouchListener,
		OnClickListener {
	/**
	 * img is the main picture (id 12, which onTouch checks); image is the single decoration view
	 * and is non-null only while one is shown.
	 */
	private ImageView img,image;
	public static String bucketName;
	private LinearLayout progress;
	private String path;
	/**
	 * Written by the loader thread and read by the handler on SHOW_IMAGE_OK, so the message must
	 * be sent after it is set.
	 */
	private Bitmap comp;
	public static Authorizer auth = new Authorizer();//七牛上传所需
	/**
	 * Set when the intent passes the path as a String; it makes the confirm button post a reply
	 * instead of uploading a picture.
	 */
	private boolean replycomment;
	//接收评论实体类
	private CommentInfo commInfo;
	protected static final int UPLOAD_COMMENT_OK = 3;
	protected static final int SHOW_IMAGE_OK_TWO = 1;
	private Button show_face,show_text;
	private TextView ok;
	protected static final int SHOW_IMAGE_OK = 0;
	private TextView cancel;
	private boolean bdsc;
	private GridView gv;
	//判断是否有气泡和背景图片正在被编辑
	private boolean isAdd = false;
	private boolean isAddbg = false;
	private Gson gson;
	/**
	 * Main-thread dispatcher: 0 shows the compressed bitmap, 1 loads path through ImageLoader and
	 * adds the default bubble, and 2 and 3 toast and open HomeActivity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_IMAGE_OK:
				img.setImageBitmap(comp);
				progress.setVisibility(View.GONE);
				progress.setFocusable(false);
				break;
			case SHOW_IMAGE_OK_TWO:
				ImageLoader.getInstance().displayImage(path, img);
				progress.setVisibility(View.GONE);
				progress.setFocusable(false);
				//默认显示气泡列表
				isAdd = true;
				// createEditText also stores the new view in edit, so later grid taps reuse this
				// bubble instead of adding another.
				addWigdet(pingjia, img.getTop()+img.getWidth()/2, img.getTop()+img.getHeight(),  createEditText());
				break;
			case UPLOAD_IMAGE_OK: {
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ShowPhotoActivity.this, HomeActivity.class);
				startActivity(intent);
				break;
			}
			case UPLOAD_COMMENT_OK: {
				Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ShowPhotoActivity.this, HomeActivity.class);
				startActivity(intent);
				break;
			}

			default:
				break;
			}
		}

	};
	/**
	 * Last ACTION_DOWN point on img, in img's own coordinates.
	 */
	private int x;
	private int y;
	private LinearLayout pingjia;
	/**
	 * Backing data for MyAdapter; it is replaced on every setTextData call.
	 */
	private List<File> list;
	private PopupWindow ppw_pop;
	private DrawEdxtView edit;
	private RelativeLayout.LayoutParams params;
	private RelativeLayout rl;
	/**
	 * Grab offsets for dragging the decoration, set on ACTION_DOWN and used on every ACTION_MOVE.
	 */
	private int startY;
	private int startX;
	protected static final int UPLOAD_IMAGE_OK = 2;
	/**
	 * Files named cool_ end up in listtext (bubble backgrounds) and all others in listface;
	 * getdata fills both once.
	 */
	private List<File> listtext = new ArrayList<File>();
	private List<File> listface = new ArrayList<File>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		// gson is created before init so every later request can serialize commInfo.
		gson = new Gson();
		init();
	}

	/**
	 * Copies every file in the CoolExpression asset folder into filesDir/CoolExpression in
	 * 4096-byte chunks, overwriting earlier copies, and sorts each copy into a list by its name
	 * prefix. An IOException ends the whole loop, leaving the lists with only the files copied so
	 * far.
	 */
	private void getdata() {
		try {
			File dir = new File(getFilesDir(), "CoolExpression");
			dir.mkdirs();
			for (String name : getAssets().list("CoolExpression")) {
				File file = new File(dir, name);
				InputStream in = getAssets().open("CoolExpression/" + name);
				FileOutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int n;
				// read returns -1 at end of stream, and the loop also stops on a 0-byte read.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
				if(name.startsWith("cool_")){
					listtext.add(file);
				}else{
					listface.add(file);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void init() {
		// commInfo must exist before loadImage runs, because that method and its thread write into
		// it.
		commInfo = new CommentInfo();

		img = (ImageView) this.findViewById(R.id.img_show);
		img.setId(12);
		rl = (RelativeLayout) this.findViewById(R.id.show_rl_img);

		pingjia = (LinearLayout) this.findViewById(R.id.linerar);
		progress = (LinearLayout) this.findViewById(R.id.progress);
		ok = (TextView) this.findViewById(R.id.show_ok);
		cancel = (TextView) this.findViewById(R.id.show_cancel);
		show_text = (Button) this.findViewById(R.id.show_text);
		show_face = (Button) this.findViewById(R.id.show_face);
		// Runs on the main thread before the listeners are set, so both lists are full before any
		// button can open the grid.
		getdata();
		loadImage();
		// 给事件赋初始值
		show_face.setOnClickListener(this);
		show_text.setOnClickListener(this);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		img.setOnTouchListener(this);
	}

	// 一些公共设置
	private void settext_pop() {
		// Builds a new popup on every call, keeps its GridView in gv and shows it at the bottom of
		// show_rl_img; setTextData must follow to fill the grid.
		View view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.text_pop, null);
		gv = (GridView) view.findViewById(R.id.brainheroall);
		ppw_pop = new PopupWindow();
		ppw_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		ppw_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ppw_pop.setContentView(view);
		ppw_pop.setFocusable(true);
		ppw_pop.setFocusable(true);
		ppw_pop.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		ppw_pop.setBackgroundDrawable(dw);
		ppw_pop.showAtLocation((View) findViewById(R.id.show_rl_img), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0, 0);
	}
	// 填充数据
	private void setTextData(final List<File> gvdata) {

		// The click handler reads gvdata while the adapter reads list; both hold the same files in
		// the same order, so positions match.
		list = new ArrayList<File>();
		list.addAll(gvdata);
		MyAdapter sa = new MyAdapter();
		gv.setAdapter(sa);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		   public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String imagepath = gvdata.get(position).getPath();
		        String imagname = imagepath.substring(imagepath.lastIndexOf("/")+1);
		        Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
		        // Example: for ".../CoolExpression/cool_24.png", imagname is "cool_24.png" and
		        // imagid is "24".
		        String imagid = imagepath.substring(imagepath.lastIndexOf("_")+1, imagepath.lastIndexOf("."));
		        // The bubble branch acts only while isAdd is set, and it first removes any
		        // decoration so that only one overlay exists.
		        if(imagname.startsWith("cool_")){
		       	 //只加载一个气泡，多个取消之前的气泡
		        	if(isAdd){
		        		//存在背景图片
		        		if(image != null){
		        			image.setVisibility(View.GONE);
		        			image = null;
		        			isAddbg = false;
		        		}
		        	  if(edit==null){
			       		   addWigdet(pingjia,img.getTop()+img.getWidth()/2, img.getTop()+img.getHeight(),createEditText());
			       	   }else{
			       		   edit.setBackground(new BitmapDrawable(getResources(), bitmap));
			       	   }
		       	   //点击上传的图片的时候才设置气泡的数据参数
		       	   setEdit(imagid);
		        	}
		   		}else{
		   		 //所有的装饰 有一个选中时，多出来的装饰图片取消
		   		  if(isAddbg){
		   			//存在气泡
			        	if(edit != null){
			        		edit.setVisibility(View.GONE);
			        		edit = null;
			        		isAdd = false;
			        	}
			   		   // A new decoration is added to rl and then given the tapped picture; an
			   		   // existing one only has its picture swapped.
			   		   if(image==null){
			       		   addWigdet(rl,0,0,createImageView());
			       		   image.setImageBitmap(bitmap);
			       	   }else{
			       		   image.setImageBitmap(bitmap);
			       	   }
		   		  //点击上传的图片的时候才设置图片的数据参数
		   		  setImage(imagname,imagid);
		   		  }
		   		}
		   	   // The popup closes after every tap, even when neither flag lets the tap change
		   	   // anything.
		   	   ppw_pop.dismiss();
			}
		});

	}
	
	//设置图片对应的气泡以及数据
	private void setImage(String imagname,String imagid) {
		// The comment field gets the Base64 form of the matching name prefix, not user text; a
		// name with none of these prefixes leaves the comment as it was.
		if(imagname.startsWith("cloud_")){
 		   	byte[] base64String = Base64.encode("cloud_".getBytes(),Base64.DEFAULT);
 		   	commInfo.setComment(new String(base64String).toString());
 	   }
 	   if(imagname.startsWith("text_")){
 		  byte[] base64String2 = Base64.encode("text_".getBytes(),Base64.DEFAULT);
 		   commInfo.setComment(new String(base64String2).toString());
 	   }
 	   if(imagname.startsWith("number_")){
 		   byte[] base64String3 = Base64.encode("number_".getBytes(),Base64.DEFAULT);
 		   commInfo.setComment(new String(base64String3).toString());
 	   }
 	   // Positive ids mark decorations and negative ids mark bubbles (see setEdit); 0 means
 	   // nothing is chosen yet, which replyCommentInfo and upload test. Example: "number_3.png"
 	   // gives 4.
 	   commInfo.setBubble_id(Integer.parseInt(imagid)+1);
 	   // Stored as text computed as (x + width) / 2; for example x 100 and width 60 give "80.0".
 	   // image is always set before this runs.
 	   commInfo.setPic_locationx((image.getX() + image.getWidth()) / 2f + "");
 	   commInfo.setPic_locationy((image.getY() + image.getHeight()) / 2f + "");
 	   commInfo.setScale("1");
 	   commInfo.setOffset("0");

	}
	//设置气泡的数据
	private void setEdit(String imagid) {
		   // Does nothing when no bubble exists. Example: imagid "24" gives bubble id -25, and "0"
		   // gives -1.
		   if(edit != null){
			   commInfo.setBubble_id((Integer.parseInt(imagid)+1)*(-1));
			   commInfo.setPic_locationx((edit.getX() + edit.getWidth()) / 2f + "");
			   commInfo.setPic_locationy((edit.getY() + edit.getHeight()) / 2f + "");
			   commInfo.setScale("1");
			   commInfo.setOffset("0");
		}
	}

	// 加载传过来的图片
	public void loadImage() {
		// A stored user id marks the comment with anon 1 and that id as author.
		if(SharedPrefsUtils.getStringPreference(this, "userid")!=null){
			commInfo.setAnon(1);
			commInfo.setUser_uuid(SharedPrefsUtils.getStringPreference(this,"userid"));
		}
		// The overlay is shown here and hidden only by the handler's SHOW_IMAGE_OK or
		// SHOW_IMAGE_OK_TWO.
		progress.setVisibility(View.VISIBLE);
		progress.setFocusable(true);
		// A Uri path means the user's own picture, so the target is the current user. A String
		// path means a reply: pic_uuid, target and an optional nickname come from the extras.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap;
					Intent it = ShowPhotoActivity.this.getIntent();
					Bundle extras = it.getExtras();
					if (extras != null) {
						Object object = extras.get("path");
						//判断传过来的是不是uri
						if (object instanceof Uri) {
							bdsc = true;
							Uri uri = (Uri) object;
							path = uri.getPath();
							Log.i("LoginActivity", "path:" + path);
							commInfo.setTarget_user_uuid(SharedPrefsUtils.getStringPreference(ShowPhotoActivity.this,"userid"));
						} else if (object instanceof String) {
							String pic_uuid = (String) extras.get("pic_uuid");
							String target_Nick_name = (String) extras
									.get("target_Nick_name");
							String target_user_uuid = (String) extras
									.get("target_user_uuid");
							replycomment = true;
							if(target_Nick_name != null){
								commInfo.setNick_name(target_Nick_name);
							}
							commInfo.setTarget_user_uuid(target_user_uuid);
							commInfo.setPic_uuid(pic_uuid);
							path = object.toString();
						}
						// 判断要显示的是否是网络图片
						boolean isWebImg = it.getBooleanExtra("isWebImg", false);
						// Messages are handled in the order sent, so for a web image the bubble
						// setup from SHOW_IMAGE_OK_TWO runs before SHOW_IMAGE_OK.
						if (isWebImg) {
							handler.sendEmptyMessage(SHOW_IMAGE_OK_TWO);
						}
						if (path != null) {
							bitmap = BitmapFactory.decodeFile(path);
							comp = ImageComp.comp(bitmap);
						}

						// Sent even when path is null; comp then keeps whatever value it had
						// before.
						handler.sendEmptyMessage(SHOW_IMAGE_OK);
					} else {
						// This branch sends no message, so neither the image view nor the progress
						// overlay is updated from here.
						bitmap = BitmapFactory.decodeResource(
								ShowPhotoActivity.this.getResources(),
								R.drawable.default_img_bg);
						comp = ImageComp.comp(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 触摸事件 图片位置移动/评论框位置移动
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On the main image, a touch-down adds a new bubble to rl when no overlay exists, and
		// lifting the finger moves the current overlay to that point in img coordinates.
		if (v.getId() == 12) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x = (int) event.getX();
				y = (int) event.getY();
				if (image == null && edit == null) {
					addWigdet(rl, x, y, createEditText());
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (image != null) {
					image.setX(event.getX());
					image.setY(event.getY());
				}
				if (edit != null) {
					edit.setX(event.getX());
					edit.setY(event.getY());
				}
			}
		}
		// For the decoration, startX is the grab point inside the view and startY is the raw y
		// minus the view's top. Each move lays the view out again so that the grab point follows
		// the finger.
		if (v.getId() == 1111) {
			final int action = event.getAction();
			final int newx = (int) event.getRawX();
			final int newy = (int) event.getRawY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:// 按下
				startX = (int) event.getX();
				startY = newy - v.getTop();
				break;
			case MotionEvent.ACTION_MOVE:// 移动
					// Example: startX 20 and raw x 300 give left 280, with right at 280 plus the
					// view's width.
					v.layout(newx - startX, newy - startY, v.getWidth() + newx
							- startX, newy - startY + v.getHeight());
					v.bringToFront();
					v.postInvalidate();
				break;
			case MotionEvent.ACTION_UP:// 抬起
				int left = newx - startX;
				int top = newy - startY;
				int right = v.getWidth() + newx - startX;
				int bottom = newy - startY + v.getHeight();
				break;
			default:

			}
		}
		// Returning true consumes every event, which keeps MOVE and UP coming to this listener.
		return true;
	}

	//用装饰图片添加进去
	private ImageView createImageView() {
		// Writes the image field directly, so the caller's view and the field are the same object;
		// id 1111 routes its touches in onTouch.
		image = new ImageView(this);
		image.setId(1111);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(params);
		image.setVisibility(View.VISIBLE);
		//动态创建的图片 给图片设置 监听器
		image.setOnTouchListener(this);
		return image;
	}
	
	private EditText createEditText() {
		// Replaces whatever edit held before; the bubble starts with the cool_24.png background.
		edit = new DrawEdxtView(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		edit.setLayoutParams(params);
		
		
		/*********** 默认气泡状态** *************/
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getResources().getAssets().open(
					"CoolExpression/cool_24.png"));

		} catch (IOException e) {
			e.printStackTrace();
		}
			edit.setGravity(Gravity.CENTER);
			// If the asset cannot be opened, bitmap stays null here.
			edit.setBackground(new BitmapDrawable(bitmap));
		
		edit.setGravity(Gravity.CENTER_HORIZONTAL);
		if (commInfo.getNick_name() != null) {
			// A reply shows the target's nickname as prefilled text; otherwise only a hint is
			// shown.
			edit.setText("回复" + "   " + commInfo.getNick_name() + ":");
		} else {
			edit.setHint("请想吐点什么呐");
		}
		edit.setId(10);
		edit.setMaxWidth(120);
		edit.setMaxHeight(30);
		edit.setTextSize(14);
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		edit.setVisibility(View.VISIBLE);
		edit.setSingleLine(false);
		return edit;
	}

	// 动态创建view 并且添加到父容器中
	private void addWigdet(ViewGroup layout, int x, int y, View v) {
		// Adds v with wrap-content parameters and also keeps those parameters in the params field.
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(v, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_cancel:
			finish();
			break;
		case R.id.show_ok:
			if(replycomment){
				replyCommentInfo();
			}else{
			//用七牛
			upload();
			}
			break;
		// pop
		case R.id.show_text:
			// The flags are set before the popup opens so that the grid's tap handler accepts the
			// next choice of that kind.
			isAdd = true;
			settext_pop();
			setTextData(listtext);
			break;
		case R.id.show_face:
			isAddbg = true;
			settext_pop();
			setTextData(listface);
			break;
		default:
			break;
		}
	}
	//跟上传图片没关系的评论
	public void replyCommentInfo(){
		// Bubble id 0 means nothing was chosen, so a bubble is made if needed and setEdit("0")
		// sets id -1. For 0 and negative ids the typed text, Base64-encoded, becomes the comment;
		// a positive id keeps the prefix set by setImage.
		if(commInfo.getBubble_id() == 0){
			if(edit == null){
				addWigdet(pingjia, img.getTop()+img.getWidth()/2, img.getTop()+img.getHeight(), createEditText());
			}
			setEdit("0");
			byte[] base64String = Base64.encode(edit.getText().toString().getBytes(),Base64.DEFAULT);
			commInfo.setComment(new String(base64String).toString());
		}else if(commInfo.getBubble_id() < 0){
			byte[] base64String = Base64.encode(edit.getText().toString().getBytes(),Base64.DEFAULT);
			commInfo.setComment(new String(base64String).toString());
		}
		// Sent as CommentsHandler.postCommentReply with a timestamp; only a success code from the
		// parsed Comment triggers UPLOAD_COMMENT_OK.
		String data = gson.toJson(commInfo);
		try {
			RequestParams params = HttpUtil.getParams(
					"CommentsHandler.postCommentReply", data,
					DataManager.getTimestamp());
			HttpUtil.post("http://api2.app-backend.example:12300", params, this,
					new AsyncHttpResponseHandlerNoDialogWrapper(this) {
						@Override
						public void onSuccessHandledException(String content) {
							Comment commentRet = gson.fromJson(content,
									Comment.class);
							if (HttpUrls.CODE_SUCCESS == commentRet.getCode()) {
								handler.sendEmptyMessage(UPLOAD_COMMENT_OK);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void uploadCommentInfo() {
		// Called only from the file-upload success callback, so pic_uuid from the token request is
		// already in commInfo.
		String data = gson.toJson(commInfo);
		try {
			RequestParams params = HttpUtil.getParams(
					"CommentsHandler.postPicComment", data,
					DataManager.getTimestamp());
			HttpUtil.post("http://api2.app-backend.example:12300", params, this,
					new AsyncHttpResponseHandlerNoDialogWrapper(this) {
						@Override
						public void onSuccessHandledException(String content) {
							Comment commentRet = gson.fromJson(content,
									Comment.class);
							if (HttpUrls.CODE_SUCCESS == commentRet.getCode()) {
								handler.sendEmptyMessage(UPLOAD_IMAGE_OK);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void upload() {
		// First step: ask for an upload token for the current user; the reply carries code,
		// qiniu_uptoken and pic_uuid.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("user_uuid", SharedPrefsUtils.getStringPreference(this, "userid"));
		String data = gson.toJson(map);
		try {
			RequestParams params = HttpUtil.getParams(
					"QiniuHandler.getUptoken", data,
					DataManager.getTimestamp());
			HttpUtil.post("http://api2.app-backend.example:12300", params, this,
					new AsyncHttpResponseHandlerNoDialogWrapper(this) {
						@Override
						public void onSuccessHandledException(String content) {
							JsonObject json = new JsonParser().parse(content).getAsJsonObject();
							int code = JsonUtil.jsonElementToInteger(json.get("code"));
							String uptoken = JsonUtil.jsonElementToString(json.get("qiniu_uptoken"));
							String pic_uuid = JsonUtil.jsonElementToString(json.get("pic_uuid"));
							if (HttpUrls.CODE_SUCCESS == code) {
								commInfo.setPic_uuid(pic_uuid);
								// Bubble text takes over as the comment; with no bubble, the
								// comment set by setImage is kept.
								if(edit != null){
									if(commInfo.getBubble_id() == 0) setEdit("0");
									byte[] base64String = Base64.encode(edit.getText().toString().getBytes(),Base64.DEFAULT);
									commInfo.setComment(new String(base64String).toString());
								}
								Authorizer auth = DataManager
										.getAuth(uptoken);
								// path is the local file path that loadImage stored.
								Uri localfile = Uri.parse(path);
								String key = IO.UNDEFINED_KEY;
								PutExtra putExtra = DataManager.getPutExtra(
										SharedPrefsUtils.getStringPreference(ShowPhotoActivity.this,"userid"),
										pic_uuid);
								Context context = getApplicationContext();
								// Runs asynchronously. Success chains to uploadCommentInfo, while
								// failure only logs, so no comment is posted in that case.
								IO.putFile(context, auth, key, localfile,
										putExtra, new CallBack() {
											@Override
											public void onSuccess(
													UploadCallRet ret) {
												Log.i("LoginActivity",
														ret.toString());
												uploadCommentInfo();
											}

											@Override
											public void onProcess(
													long current, long total) {
												
											}

											@Override
											public void onFailure(
													CallRet ret) {
												Log.i("LoginActivity",
														ret.toString());
											}
										});
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Grid adapter over list; each getView call decodes the whole image file again.
	 */
	public class MyAdapter extends BaseAdapter{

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
			ViewHolder holder = new ViewHolder();
            // A recycled row already carries its holder in the tag, so inflating and lookup happen
            // only for new rows.
            if(convertView == null)
            {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.text_pop_items, null);
                holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            Bitmap bitmap = BitmapFactory.decodeFile(list.get(position).getPath());
			holder.img.setImageBitmap(bitmap);
			return convertView;
		}
		public final class ViewHolder
        {
            ImageView img;
        }
	}
}
