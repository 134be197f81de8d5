/*
 * Builds a bottom popup menu for a picture item that offers a five-target share grid plus report,
 * shield or unshield, and delete buttons, and dims the host activity while it is shown. One
 * constructor wires caller-supplied listeners, while the five-argument one wires this window
 * itself as every listener and keeps the HomeItemModel, list position and shield flag for later. A
 * share tap first asks the server for a title and content, substitutes the nickname, then hands
 * share params to a ShareSDK Platform whose callbacks are passed through UIHandler into
 * handleMessage to toast the outcome. Shield and unshield calls post to the server and keep
 * FunApplication.jsonList in step, and delete posts a DeletePicEvent on EventBus. mContext must be
 * an Activity, because showAtLocation, dismiss and the click handlers cast it.
 */
package com.cocosw.bottomsheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.briveto.fun.FunApplication;
import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.eventbus.DeletePicEvent;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.model.HomeItemModel;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.ReportActivity;
import cn.briveto.fun.ui.account.DetailedActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.JsonUtil;
import cn.briveto.fun.util.ShareUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * One instance plays four roles: grid item listener, button listener, ShareSDK result listener and
 * the UIHandler callback that turns those results into toasts.
 */
public class SharePopupWindow extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener, Handler.Callback, PlatformActionListener {
    /**
     * Inflated root of the menu; its touch listener measures taps against a child's top edge to
     * decide when to close.
     */
    public View mMenuView;
    private Button reportButton;
    private Button shieldButton;
    private Button deleteButton;
    private Button cancelButton;
    private View rl_share_popupwindow;
    private ExpandableHeightGridView icons;
    /**
     * Drawable ids for the grid; index i here, text[i], and case i in onItemClick and
     * getShareContent all describe the same target, so reordering one array means reordering all
     * four.
     */
    private int[] imgs;
    private String[] text;
    private Context mContext;
    private final Handler mHandle = new Handler();
    /**
     * Assigned only by the five-argument constructor; onItemClick, onClick and getShareContent all
     * read it, so those handlers depend on that constructor.
     */
    private HomeItemModel model;
    private SharePopupWindow popupWindow;
    /**
     * Read at click time by onClick: true sends the shield button through a confirm dialog to
     * shieldUser, false calls removeShield at once. Server replies and setIsShield overwrite it.
     */
    private boolean isShield;
    /**
     * Position of the item in the host list, carried into DeletePicEvent; the position parameters
     * of onItemClick and getShareContent shadow it and mean the grid index instead.
     */
    private int position;

    /**
     * Only calls super: no content view, context, buttons or model are set, so every other member
     * relies on state that only the other constructors provide.
     */
    public SharePopupWindow(Activity context) {
        super(context);
    }

    /**
     * Report, shield and delete clicks go to the caller's onclick and grid taps to itemOnclick, so
     * this class's own onClick and onItemClick are not attached here. The isShield argument only
     * picks the button label and is not stored in the field.
     */
    public SharePopupWindow(Activity context, View.OnClickListener onclick, boolean isMe, AdapterView.OnItemClickListener itemOnclick, boolean isShield) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the root's layout params are dropped; the popup's width
        // and height are set explicitly further down.
        mMenuView = inflater.inflate(R.layout.alert_share, null);

        reportButton = (Button) mMenuView.findViewById(R.id.alert_share_report_button);
        shieldButton = (Button) mMenuView.findViewById(R.id.alert_share_shield_button);
        deleteButton = (Button) mMenuView.findViewById(R.id.alert_share_delete_button);
        cancelButton = (Button) mMenuView.findViewById(R.id.alert_cancel_button);
        rl_share_popupwindow = mMenuView.findViewById(R.id.rl_share_popupwindow);
        icons = (ExpandableHeightGridView) mMenuView.findViewById(R.id.share_icon_gridview);
        imgs = new int[]{R.drawable.logo_sinaweibo, R.drawable.logo_wechat, R.drawable.logo_wechatmoments, R.drawable.logo_qq, R.drawable.logo_qzone};
        text = new String[]{"新浪微博", "微信好友", "微信朋友圈", "QQ好友", "QQ空间"};
        MAdapter adapter = new MAdapter();
        icons.setAdapter(adapter);
        // The owner's menu keeps only delete; anyone else's keeps report and shield and loses
        // delete.
        if (isMe) {
            reportButton.setVisibility(View.GONE);
            shieldButton.setVisibility(View.GONE);
        } else {
            reportButton.setText("举报");
            // true shows the first label, false the second; the same flag later decides which
            // request the button triggers.
            if (isShield) {
                shieldButton.setText("屏蔽此人");
            } else {
                shieldButton.setText("取消屏蔽");
            }
            deleteButton.setVisibility(View.GONE);
        }
        //取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //设置按钮监听
        reportButton.setOnClickListener(onclick);
        shieldButton.setOnClickListener(onclick);
        deleteButton.setOnClickListener(onclick);
        icons.setOnItemClickListener(itemOnclick);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可获取焦点
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Touch y is in mMenuView coordinates and is compared with the top of
            // alert_share_linearlayout. For example, with that top at 600 a release at y=400
            // closes the popup, while a release at 700 does not.
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.alert_share_linearlayout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consuming every event, ACTION_DOWN included, is what keeps the later ACTION_UP
                // arriving at this listener.
                return true;
            }
        });

    }

    /**
     * Unlike the other constructor, this one stores the model, position and isShield and makes
     * this instance the listener for every button and grid item, so all actions are handled inside
     * this class.
     */
    public SharePopupWindow(Context context, boolean isMe, boolean isShield, HomeItemModel model, int position) {
        super(context);
        this.mContext = context;
        this.model = model;
        popupWindow = SharePopupWindow.this;
        this.isShield = isShield;
        // Needed later when a delete is confirmed and the event must say which list row to drop.
        this.position = position;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.alert_share, null);

        reportButton = (Button) mMenuView.findViewById(R.id.alert_share_report_button);
        shieldButton = (Button) mMenuView.findViewById(R.id.alert_share_shield_button);
        deleteButton = (Button) mMenuView.findViewById(R.id.alert_share_delete_button);
        cancelButton = (Button) mMenuView.findViewById(R.id.alert_cancel_button);
        rl_share_popupwindow = mMenuView.findViewById(R.id.rl_share_popupwindow);
        icons = (ExpandableHeightGridView) mMenuView.findViewById(R.id.share_icon_gridview);
        imgs = new int[]{R.drawable.logo_sinaweibo, R.drawable.logo_wechat, R.drawable.logo_wechatmoments, R.drawable.logo_qq, R.drawable.logo_qzone};
        text = new String[]{"新浪微博", "微信好友", "微信朋友圈", "QQ好友", "QQ空间"};
        MAdapter adapter = new MAdapter();
        icons.setAdapter(adapter);
        if (isMe) {
            reportButton.setVisibility(View.GONE);
            shieldButton.setVisibility(View.GONE);
        } else {
            reportButton.setText("举报");
            if (isShield) {
                shieldButton.setText("屏蔽此人");
            } else {
                shieldButton.setText("取消屏蔽");
            }
            deleteButton.setVisibility(View.GONE);
        }
        //取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //设置按钮监听
        reportButton.setOnClickListener(this);
        shieldButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Grid taps go to onItemClick, which starts the share request.
        icons.setOnItemClickListener(this);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可获取焦点
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.alert_share_linearlayout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Lets the host sync the flag after the popup is built; it takes effect on the next shield
     * button tap, since the label set in the constructor is not refreshed.
     */
    public void setIsShield(boolean isShield) {
        this.isShield = isShield;
    }

    /**
     * Grid adapter over the outer imgs and text arrays; getCount follows imgs, giving five items.
     */
    class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imgs.length;

        }

        @Override
        public Object getItem(int position) {
            // Returns the drawable resource id, boxed as an Integer.
            return imgs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // A new share_item view is inflated on every call and convertView is not reused; icon
            // and label come from the same index of imgs and text.
            View v = View.inflate(mContext, R.layout.share_item, null);
            ImageView icon = (ImageView) v.findViewById(R.id.share_icon);
            TextView txt = (TextView) v.findViewById(R.id.share_text);
            icon.setImageResource(imgs[position]);
            txt.setText(text[position]);
            return v;
        }
    }

    /**
     * The caller's x and y are ignored. With gravity at the bottom, the y offset lifts the popup
     * above the navigation bar on API 21 and up; for example, a 126 px bar yields an offset of
     * 126, and older versions get 0.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        int sysVersion = Build.VERSION.SDK_INT;

        int[] screenLocation = new int[2];
        cancelButton.getLocationOnScreen(screenLocation);

        super.showAtLocation(parent, gravity, 0, sysVersion >= Build.VERSION_CODES.LOLLIPOP ? getNavigationBarHeight() : 0);
        // Lowering the host window's alpha to 0.7 gives the dimmed look; dismiss restores it, so
        // the two must stay paired.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = 0.7f;
        ((Activity) mContext).getWindow().setAttributes(lp);

    }

    /**
     * Every close path (cancel button, tap above the menu, finished action) ends here. The alpha
     * goes back to 1 only once the popup has actually stopped showing.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (!isShowing()) {
            WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
            lp.alpha = 1f;
            ((Activity) mContext).getWindow().setAttributes(lp);
        }
    }

    /**
     * Maps the grid index to the type code sent to the server: 0→1, 1→22, 2→23, 3→24, 4→6; any
     * other index keeps the default 1. The grid index itself travels on so that the reply can pick
     * the platform.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String nickName = model.getNick_name();
        String picUuid = model.getPic_uuid();

        int type = 1;
        switch (position) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 22;
                break;
            case 2:
                type = 23;
                break;
            case 3:
                type = 24;
                break;
            case 4:
                type = 6;
                break;
        }
        getShareContent(nickName, picUuid, type, position, (Activity) mContext);
    }

    /**
     * Dispatch is by view id. Report opens ReportActivity with the user and picture ids. Shield
     * confirms before shieldUser, while unshield runs immediately. Delete confirms before posting
     * an event. The popup is dismissed right after each action is started; a dialog shown just
     * before stays up because it is a separate window.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alert_share_report_button:
                Params params = new Params();
                params.put("userId", model.getUser_uuid());
                params.put("picId", model.getPic_uuid());
                ActivityUtility.switchTo(mContext, ReportActivity.class, params);
                this.dismiss();
                break;
            case R.id.alert_share_shield_button:
                if (isShield) {
                    AlertDialog.Builder alertdialog = new AlertDialog.Builder(mContext);
                    alertdialog.setMessage(mContext.getResources().getString(R.string.dialog_message_shield))
                            .setNegativeButton(mContext.getResources().getString(R.string.dialog_click_error), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }).setPositiveButton(mContext.getResources().getString(R.string.dialog_shield), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only when the user confirms; cancelling the dialog leaves the
                            // server and the flag unchanged.
                            shieldUser(model.getUser_uuid(), (Activity) mContext);


                        }

                    }).create();
                    alertdialog.show();
                } else {

                    removeShield(model.getUser_uuid(), (Activity) mContext);

                }
                this.dismiss();
                break;
            case R.id.alert_share_delete_button:

                AlertDialog.Builder alertdialog = new AlertDialog.Builder(mContext);
                alertdialog.setMessage(mContext.getResources().getString(R.string.dialog_message_delete))
                        .setNegativeButton(mContext.getResources().getString(R.string.popupwindow_cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The source tag tells subscribers which screen the event is meant for; a
                        // host that is neither activity posts nothing.
                        if (mContext instanceof HomeActivity) {
                            DeletePicEvent event = new DeletePicEvent(model.getPic_uuid(), model.getUser_uuid(), position);
                            event.setSource("home");
                            EventBus.getDefault().post(event);

                        } else if (mContext instanceof DetailedActivity) {
                            DeletePicEvent event = new DeletePicEvent(model.getPic_uuid(), model.getUser_uuid(), position);
                            event.setSource("detai");
                            EventBus.getDefault().post(event);
                        }

                    }
                }).create();
                alertdialog.show();
                this.dismiss();

                break;
            default:
                break;
        }
    }

    /**
     * Shows an indeterminate progress dialog, then posts a JSON body with type and the model's
     * pic_uuid to ShareHandler.getShareContent. The reply decides the text, and position picks the
     * platform.
     */
    private void getShareContent(final String nickName, final String picUuid, int type,
                                 final int position, final Activity context) {
        final ProgressDialog mProgressDialog = ProgressDialog.show(context, "", "正在获取分享内容", true);
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("type", type);
        jsonobject.addProperty("pic_uuid", model.getPic_uuid());
        RequestParams params = HttpUtil.buildParams("ShareHandler.getShareContent", jsonobject);
        HttpUtil.post("http://api.example:12300", params, context, new AsyncHttpResponseHandlerNoDialogWrapper(context) {

            @Override
            public void onSuccessHandledException(String response) {
                // Closed first on every successful reply, whatever the code, so the spinner never
                // outlives the request.
                mProgressDialog.dismiss();
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
                // A non-success code only shows a toast; the popup stays open, so the user can tap
                // another target.
                if (code != HttpUrls.CODE_SUCCESS) {
                    Toast.makeText(context, "获取分享信息失败", Toast.LENGTH_SHORT).show();
                } else {
                    String titleFromNet = JsonUtil.jsonElementToString(jsonObject.get("title"));
                    String contentFromNet = JsonUtil.jsonElementToString(jsonObject.get("content"));
                    Log.d("share title :", titleFromNet + "content : " + contentFromNet);
                    // String.replace swaps every "{nick}" placeholder; e.g. a title "{nick}
                    // posted" with nickname "Ann" becomes "Ann posted".
                    final String title = titleFromNet.replace("{nick}", nickName);
                    final String content = contentFromNet.replace("{nick}", nickName);
                    // This generic param set is used only by the QQ and QZone cases; the WeChat
                    // cases build their own, and case 0 builds a fresh one from the edited text.
                    Platform.ShareParams sp = ShareUtils.setShareParams(picUuid, model.getPic_url(),
                            nickName, context, title, content);
                    switch (position) {
                        case 0:
                            // Case 0 opens an editable preview before sharing. Because the window
                            // content is replaced after show(), views are then looked up through
                            // dialog.getWindow() and not through the view passed to setView.
                            final AlertDialog dialog = new AlertDialog.Builder(context).create();
                            dialog.setView(View.inflate(context, R.layout.dialog_share, null));
                            dialog.show();
                            dialog.getWindow().setContentView(R.layout.dialog_share);
                            //处理分享
                            final EditText textEditText = (EditText) dialog.getWindow().findViewById(R.id.share_text_edittext);
                            textEditText.setText(content);
                            Editable text = textEditText.getText();
                            // Places the cursor after the prefilled content, so the user's typing
                            // is appended.
                            Selection.setSelection(text, text.length());
                            ImageView picImageView = (ImageView) dialog.getWindow().findViewById(R.id.share_pic_imageview);
                            picImageView.setImageURI(Uri.parse(model.getPic_url()));
                            dialog.getWindow().findViewById(R.id.share_ok_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The edited text plus a fixed link suffix is shared, with the
                                    // picture URL as the image path; the dialog closes as soon as
                                    // the share starts, and the result arrives later through the
                                    // listener.
                                    String text = textEditText.getText().toString();
                                    Platform.ShareParams sp = new Platform.ShareParams();
                                    sp.setText(text + "http://link.example/share");
                                    sp.setImagePath(model.getPic_url());
                                    setPlatform(SinaWeibo.NAME,context).share(sp);
                                    dialog.dismiss();
                                }
                            });
                            break;
                        case 1:
                            Platform.ShareParams wsp = ShareUtils.setWecharShareParams(picUuid, model.getPic_url(),
                                    nickName, context, title, content);
                            setPlatform(Wechat.NAME,context).share(wsp);
                            break;
                        case 2:
                            Platform.ShareParams wsp2 = ShareUtils.setWecharShareParams(picUuid, model.getPic_url(),
                                    nickName, context, title, content);
                            setPlatform(WechatMoments.NAME,context).share(wsp2);
                            break;
                        case 3:
                            setPlatform(QQ.NAME,context).share(sp);
                            break;
                        case 4:
                            setPlatform(QZone.NAME,context).share(sp);
                            break;
                        default:
                            break;
                    }
                    // Reached after any share attempt on a success code, even for an unmatched
                    // position; the case 0 dialog survives because it is a separate window.
                    SharePopupWindow.this.dismiss();
                }
            }

            // Network failures close the spinner and show a toast but leave the popup open.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                mProgressDialog.dismiss();
                Toast.makeText(context, "网络不好,获取分享信息失败", Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * The three callbacks only package the outcome: arg1 holds 1 for complete, 2 for error and 3
     * for cancel, arg2 the action, and obj the platform. UIHandler then hands the message to
     * handleMessage, where the toast is built.
     */
    @Override
    public void onCancel(Platform plat, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);

    }

    @Override
    public void onError(Platform plat, int action, Throwable error) {
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);

    }

    /**
     * Registers this instance as listener on every lookup, so whichever platform is shared to
     * reports its result back here.
     */
    private Platform setPlatform(String name, Activity context) {
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(this);
        return platform;
    }

    /**
     * Builds the toast text from arg1; an arg1 outside 1 to 3 keeps the neutral default that names
     * the platform. arg2 is only logged.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Platform plat = (Platform) msg.obj;
        String text = "分享到" + plat.getName();
        Log.d("share ERROR : ", "" + msg.arg2);
        switch (msg.arg1) {
            case 1: {
                text = "成功分享到" + plat.getName();
            }
            break;
            case 2: {
                text = "分享到" + plat.getName() + "失败";
            }
            break;
            case 3: {
                text = "已取消分享";
            }
            break;
        }
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 获取虚拟按键的高度
     */
    private int getNavigationBarHeight() {
        // Reads the system dimension named navigation_bar_height from the android package and
        // returns it in pixels; only showAtLocation calls this, and only on API 21 and up.
        Resources resources = mContext.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "Navi height:" + height);
        return height;
    }

    /**
     * Sends the signed-in user's id (the "userid" preference) and the target id to
     * removeBlackList. The progress text reuses the shield loading string.
     */
    private void removeShield(String userId, final Activity context) {
        String tip = getDialogMessage(context, R.string.user_shield_loading);
        final ProgressDialog dialog = ProgressDialog.show(context, "", tip, true);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(context, "userid"));
        jsonObject.addProperty("target_user_uuid", userId);
        RequestParams params = HttpUtil.buildParams("UserBaseHandler.removeBlackList", jsonObject);
        HttpUtil.post("http://api.example:12300", params, context, new AsyncHttpResponseHandlerNoDialogWrapper(context) {

            @Override
            public void onSuccessHandledException(String response) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
                if (code != HttpUrls.CODE_SUCCESS) {
                    // On a rejected unshield the flag stays false, so the button keeps offering
                    // unshield.
                    isShield = false;
                    Toast.makeText(context, "取消屏蔽失败", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                } else {
                    // After a successful unshield the flag flips to true, so the next tap goes
                    // through the shield confirmation, and the id leaves the app-wide blocked
                    // list.
                    isShield = true;
                    //获取到被屏蔽用户的集合，并判断整个集合中是否存在某个元素
                    ArrayList<String> jsonList = FunApplication.jsonList;
                    if (jsonList.contains(userId)) {
                        jsonList.remove(userId);
                    }
                    Toast.makeText(context, "取消屏蔽成功", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

            }

            // A network failure only closes the spinner; the flag and jsonList are left unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                dialog.dismiss();
            }
        });
    }

    /**
     * Mirror of removeShield against addBlackList, with the same id pair taken from preferences
     * and the argument.
     */
    private void shieldUser(String userId, final Activity context) {
        String tip = getDialogMessage(context, R.string.user_shield_loading);
        final ProgressDialog dialog = ProgressDialog.show(context, "", tip, true);

        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(context, "userid"));
        jsonobject.addProperty("target_user_uuid", userId);
        RequestParams params = HttpUtil.buildParams("UserBaseHandler.addBlackList", jsonobject);
        HttpUtil.post("http://api.example:12300", params, context, new AsyncHttpResponseHandlerNoDialogWrapper(context) {

            @Override
            public void onSuccessHandledException(String response) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
                if (code != HttpUrls.CODE_SUCCESS) {
                    // Only this one rejection code shows a toast; any other failing code closes
                    // the spinner silently.
                    if (code == 9000013) {
                        Toast.makeText(context, "屏蔽失败", Toast.LENGTH_SHORT).show();
                    }
                    // On rejection the flag stays true, so the next tap offers shielding again.
                    isShield = true;
                    dialog.dismiss();

                } else {
                    //获取到被屏蔽用户的集合，并判断整个集合中是否存在某个元素
                    ArrayList<String> jsonList = FunApplication.jsonList;
                    // Adding only when absent keeps jsonList free of duplicates even if the same
                    // user is shielded twice.
                    if (!jsonList.contains(userId)) {
                        jsonList.add(userId);
                    }
                    // After success the flag turns false, so the next tap goes down the unshield
                    // path.
                    isShield = false;
                    // Success feedback is an image toast built by ToastUtil, not text.
                    ToastUtil.toastShow(context, R.drawable.shield_success, false);
                    dialog.dismiss();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                dialog.dismiss();
            }
        });

    }

    /**
     * Resolves a string resource through the given activity; both shield calls use it for their
     * progress text.
     */
    private String getDialogMessage(Activity context, int message) {
        Resources resources = context.getResources();
        return resources.getString(message);
    }
}
