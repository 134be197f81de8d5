/*
 * Shows and edits the signed-in user's profile (avatar, nickname, sex and region) against a remote
 * API. onCreateHandledException wires one click listener per row and restores the camera output
 * file, and onResume reloads the profile from the server every time the screen comes back, filling
 * the labels and the isregast flag. The sex and region dialogs change the label at once and then
 * post the change, reporting the outcome only by toast. The avatar row opens an action sheet that
 * starts the camera or the gallery, and onActivityResult passes the chosen image path to
 * CropHeadActivity. The fields file, pro, ct and isregast carry state from one dialog or activity
 * result to the next.
 */
package cn.briveto.fun.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.briveto.fun.R;
import cn.briveto.fun.adapter.ArrayWheelAdapter1;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.BitmapUtils;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.db.DialogCityDB;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.ui.EditNicknameActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.JsonUtil;
import cn.briveto.fun.wheelview.OnWheelChangedListener;
import cn.briveto.fun.wheelview.WheelView;

import com.cocosw.bottomsheet.ActionSheet;
import com.cocosw.bottomsheet.CircleImageView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

/**
 * "我的资料"页面控制器
 */
public class ProfileActivity extends BaseActivity implements ActionSheet.ActionSheetListener
{
    /**
     * Request code for the nickname editor; onActivityResult has no branch for it, so the new
     * nickname reaches the screen through the reload in onResume.
     */
    protected static final int REQ_NICKNAME_TEXT = 100;
    
    /**
     * True when the last known sex is female. The sex dialog reads it to choose which radio button
     * starts checked; an unknown sex from the server leaves it unchanged.
     */
    protected boolean isregast;
    
    @InjectView(R.id.profile_head_relativelayout)
    RelativeLayout profileHeadRelativeLayout;
    @InjectView(R.id.profile_head_circleimageview)
    CircleImageView profileHeadCircleImageView;
    @InjectView(R.id.profile_nickname_relativelayout)
    RelativeLayout profileNicknameRelativeLayout;
    @InjectView(R.id.profile_nickname_textview)
    TextView profileNicknameTextView;
    @InjectView(R.id.profile_sex_relativelayout)
    RelativeLayout profileSexRelativeLayout;
    @InjectView(R.id.profile_sex_textview)
    TextView profileSexTextView;
    @InjectView(R.id.profile_address_relativelayout)
    RelativeLayout profileAddressRelativeLayout;
    @InjectView(R.id.profile_address_textview)
    TextView profileAddressTextView;
    @InjectView(R.id.profile_exit_relativelayout)
    RelativeLayout profileExitRelativeLayout;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    protected static final int REQ_CREAME_IMAGE = 2014 ;
    protected static final int REQ_PICK_IMAGE = 1992;
    /**
     * Uri of file, handed to the camera as EXTRA_OUTPUT.
     */
    private Uri mOutPutFileUri;
    /**
     * Target file for the camera photo. It is saved in onSaveInstanceState and restored in
     * onCreateHandledException, so the path is still known if the activity is recreated while the
     * camera app is in front.
     */
    private File file;
    /**
     * Read once from the "userid" preference and sent as both the requesting and the target user
     * when loading the profile.
     */
    private String userId;
    
    @Override
    protected void onCreateHandledException(Bundle savedInstanceState)
    {
        settingactionbar();
        setContentView(R.layout.activity_profile);
        userId = SharedPrefsUtils.getStringPreference(ProfileActivity.this, "userid");
        // Restores the camera file saved by onSaveInstanceState, so the REQ_CREAME_IMAGE branch of
        // onActivityResult can still find the photo.
        if (savedInstanceState != null)
        {
            file = (File) savedInstanceState.getSerializable("file");
        }
        init();
        // The progress view is hidden only in the success callback of initData. When offline, a
        // toast is shown and no progress view appears.
        if (isNetworkAvailable(this))
        {
            showProgressView();
        }
        else
        {
            ToastUtil.show(this, getResources().getString(R.string.no_http_wifi));
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on every resume makes edits from EditNicknameActivity and CropHeadActivity
        // show up when the user returns here.
        initData();
    }
    
    private void initData()
    {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("user_uuid", userId);
        // The same id is sent as user_uuid and target_user_uuid, so the request reads the caller's
        // own profile.
        jsonobject.addProperty("target_user_uuid", userId);
        RequestParams params = HttpUtil.buildParams("PersonalHandler.getPersonalInfo", jsonobject);
        HttpUtil.post("http://api.example:12300", params, ProfileActivity.this, new AsyncHttpResponseHandlerNoDialogWrapper(ProfileActivity.this)
        {
            @Override
            public void onSuccessHandledException(String response)
            {
                // head_img and nick_name are read from the top level of the response; sex and
                // location are read from the nested user_info object.
                JsonObject jsonobject = new JsonParser().parse(response).getAsJsonObject();
                String headImg = JsonUtil.jsonElementToString(jsonobject.get("head_img"));
                JsonObject userInfo = JsonUtil.jsonElementToJsonObject(jsonobject.get("user_info"));
                String sex = JsonUtil.jsonElementToString(userInfo.get("sex"));
                String location = JsonUtil.jsonElementToString(userInfo.get("location"));
                String nickname = JsonUtil.jsonElementToString(jsonobject.get("nick_name"));
                profileNicknameTextView.setText(nickname);
                // Maps the server sex code to a label: "1" gives 女 and sets isregast, "0" gives 男
                // and clears it, and any other value, null included, gives 未知 with isregast left
                // as it was.
                if ("1".equals(sex))
                {
                    sex = "女";
                    isregast = true;
                }
                else if ("0".equals(sex))
                {
                    sex = "男";
                    isregast = false;
                }
                else
                {
                    sex = "未知";
                }
                profileSexTextView.setText(sex);
                // A null or empty location shows the placeholder text instead of a blank label.
                if (location != null && !"".equals(location))
                {
                    profileAddressTextView.setText(location);
                }
                else
                {
                    profileAddressTextView.setText("地区未设置");
                }
                // The default image is set first so a previous avatar does not stay when head_img
                // is empty; ImageLoader replaces it asynchronously when a URL is present.
                profileHeadCircleImageView.setImageResource(R.drawable.default_headload_bg);
                if (StringUtils.isNotEmpty(headImg))
                {
                    ImageLoader.getInstance().displayImage(headImg, profileHeadCircleImageView);
                }
                hideProgressView();
            }
        });
    }
    
    private void init()
    {
        profileHeadRelativeLayout.setOnClickListener(getHeadOnClickListener());
        profileSexRelativeLayout.setOnClickListener(getSexOnClickListener());
        profileAddressRelativeLayout.setOnClickListener(getAddressOnClickListener());
        profileNicknameRelativeLayout.setOnClickListener(getNicknameOnClickListener());
        profileExitRelativeLayout.setOnClickListener(getExitOnClickListener());
    }
    
    private View.OnClickListener getExitOnClickListener()
    {
        return new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ProfileActivity.this);
                dialog.setMessage("是否退出登录");
                // The 确定 choice is on the negative button and calls exitLogin; the 取消 choice on
                // the positive button only dismisses.
                dialog.setNegativeButton("确定", new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        exitLogin();
                    }
                    
                }).setPositiveButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        };
    }
    
    private View.OnClickListener getNicknameOnClickListener()
    {
        return new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Params params = new Params();
                // Passes the nickname currently shown under the key "nickname", together with
                // REQ_NICKNAME_TEXT as the request code.
                params.put("nickname", profileNicknameTextView.getText().toString());
                ActivityUtility.switchTo(ProfileActivity.this, EditNicknameActivity.class, params, REQ_NICKNAME_TEXT);
            }
        };
    }
    
    private View.OnClickListener getAddressOnClickListener()
    {
        return new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                setArea();
            }
        };
    }
    
    /**
     * The wheels are replaced each time setArea inflates a new dialog. pros and cities back their
     * adapters, and pro and ct hold the current selection that the confirm button reads.
     */
    private WheelView province;
    private WheelView city;
    private List<String> cities;
    private List<String> pros;
    public String ct;
    public String pro;
    
    /**
     * Opens the region picker. The province wheel starts on the placeholder, so pro keeps its
     * earlier value (null on the first opening) until the user scrolls to a real province.
     */
    public void setArea()
    {
        View view = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.dialog_layout_meanactivity, null);
        province = (WheelView) view.findViewById(R.id.province);
        city = (WheelView) view.findViewById(R.id.city);
        initPickPro();
        Button b = (Button) view.findViewById(R.id.but_ensure);
        final AlertDialog dialog = new AlertDialog.Builder(ProfileActivity.this).create();
        dialog.setView(view);
        dialog.show();
        b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty or null city becomes "", so the label never contains the text "null"
                // for the city.
                if (StringUtils.isEmpty(ct))
                {
                    ct = "";
                }
                // Province and city are joined with one space: province "P" and city "C" give "P
                // C".
                String content = pro + " " + ct;
                // When no province has been chosen yet, the default region 上海 浦东 is used instead.
                if (pro == null || "".equals(content))
                {
                    content = "上海 浦东";
                }
                // The label is updated before the request; if the server rejects it, only a toast
                // is shown and the label keeps the new text.
                profileAddressTextView.setText(content);
                updateAddress(content);
                dialog.dismiss();
            }
        });
        
    }
    
    /**
     * Posts the location to UserBaseHandler.modifyLocation. The user id is read again from
     * preferences rather than from the userId field.
     */
    protected void updateAddress(String content)
    {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(ProfileActivity.this, "userid"));
        jsonobject.addProperty("location", content);
        RequestParams params = HttpUtil.buildParams("UserBaseHandler.modifyLocation", jsonobject);
        HttpUtil.post("http://api.example:12300", params, ProfileActivity.this, new AsyncHttpResponseHandlerNoDialogWrapper(ProfileActivity.this)
        {
            
            @Override
            public void onSuccessHandledException(String response)
            {
                // The response's "code" is compared with HttpUrls.CODE_SUCCESS; either outcome is
                // reported only by toast.
                int code = JsonUtil.jsonElementToInteger(new JsonParser().parse(response).getAsJsonObject().get("code"));
                if (code != HttpUrls.CODE_SUCCESS)
                {
                    ToastUtil.show(ProfileActivity.this, "地区修改失败");
                }
                else
                {
                    ToastUtil.show(ProfileActivity.this, "地区修改成功");
                }
            }
        });
    }
    
    /**
     * Index 0 is the 请选择 placeholder added by initPickPro, so moving back to it leaves pro and the
     * city wheel as they were.
     */
    private class ProListener implements OnWheelChangedListener
    {
        
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue)
        {
            if (newValue != 0)
            {
                // The index maps directly into pros, and the city wheel is then reloaded for that
                // province.
                pro = pros.get(newValue);
                initPickCity(pro);
            }
        }
    }
    
    private class CityListener implements OnWheelChangedListener
    {
        
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue)
        {
            // newValue indexes into the cities list loaded for the current province.
            ct = cities.get(newValue);
        }
        
    }
    
    private void initPickPro()
    {
        // The placeholder inserted at index 0 shifts the provinces from the database to start at
        // index 1, matching the check in ProListener.
        pros = DialogCityDB.getAllProInfoStr(ProfileActivity.this);
        pros.add(0, "请选择");
        province.setAdapter(new ArrayWheelAdapter1(pros));
        // A new ProListener is added on each call, but each call also gets a newly inflated wheel,
        // so each wheel has one listener.
        province.addChangingListener(new ProListener());
    }
    
    public void initPickCity(String pro)
    {
        // The city wheel starts on the middle entry, and ct is set to it, so confirming without
        // scrolling keeps that city. For example, 5 cities select index 2.
        cities = DialogCityDB.getCityInfoStr(ProfileActivity.this, pro);
        city.setAdapter(new ArrayWheelAdapter1(cities));
        city.setCurrentItem(cities.size() / 2);
        ct = cities.get(cities.size() / 2);
        // This runs on every province change against the same city wheel, so listeners add up;
        // each one writes the same value into ct.
        city.addChangingListener(new CityListener());
    }
    
    private View.OnClickListener getSexOnClickListener()
    {
        return new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The radio button is checked before the change listener is attached, so this
                // first check does not trigger an update. isregast false checks male and true
                // checks female.
                final View view = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.sex_layout, null);
                Button b = (Button) view.findViewById(R.id.cancl);
                RadioButton r = (RadioButton) view.findViewById(R.id.radioMale);
                RadioButton m = (RadioButton) view.findViewById(R.id.radioFemale);
                if (!isregast)
                {
                    r.setChecked(true);
                }
                else
                {
                    m.setChecked(true);
                }
                RadioGroup group = (RadioGroup) view.findViewById(R.id.radioGroup);
                final AlertDialog dialog = new AlertDialog.Builder(ProfileActivity.this).create();
                dialog.setView(view);
                dialog.show();
                b.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
                // Any change of selection updates the label, posts the new value and closes the
                // dialog at once; the cancel button only dismisses.
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
                    {
                        checkedId = radioGroup.getCheckedRadioButtonId();
                        RadioButton rb = (RadioButton) view.findViewById(checkedId);
                        // isregast is flipped rather than derived from the chosen button. With two
                        // buttons, a change always moves to the other one.
                        isregast = !isregast;
                        rb.setChecked(true);
                        profileSexTextView.setText(rb.getText());
                        // The button label is sent, and updateSex turns the text back into a
                        // numeric code.
                        updateSex(rb.getText().toString());
                        dialog.dismiss();
                        
                    }
                });
            }
        };
    }
    
    /**
     * Reverses the mapping in initData: 男 becomes 0, 女 becomes 1, and any other text becomes 2,
     * which initData would later show as 未知.
     */
    private void updateSex(String text)
    {
        int sex;
        if ("男".equals(text))
        {
            sex = 0;
        }
        else if ("女".equals(text))
        {
            sex = 1;
        }
        else
        {
            sex = 2;
        }
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(ProfileActivity.this, "userid"));
        jsonobject.addProperty("sex", sex);
        RequestParams params = HttpUtil.buildParams("UserBaseHandler.modifySex", jsonobject);
        HttpUtil.post("http://api.example:12300", params, ProfileActivity.this, new AsyncHttpResponseHandlerNoDialogWrapper(ProfileActivity.this)
        {
            @Override
            public void onSuccessHandledException(String response)
            {
                Log.i("LoginActivity", response);
                // The response's "code" is checked against HttpUrls.CODE_SUCCESS, and only a toast
                // reports the result.
                int code = JsonUtil.jsonElementToInteger(new JsonParser().parse(response).getAsJsonObject().get("code"));
                if (code != HttpUrls.CODE_SUCCESS)
                {
                    ToastUtil.show(ProfileActivity.this, "性别修改失败");
                }
                else
                {
                    ToastUtil.show(ProfileActivity.this, "性别修改成功");
                }
            }
            
        });
    }
    
    private View.OnClickListener getHeadOnClickListener()
    {
        return new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                setTheme(R.style.ActionSheetStyleIOS7);
                // Button indices reach onOtherButtonClick as 0 for 拍照 (camera) and 1 for 相册
                // (gallery). Touching outside the sheet cancels it.
                ActionSheet.createBuilder(ProfileActivity.this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消").setOtherButtonTitles("拍照", "相册")
                        .setCancelableOnTouchOutside(true).setListener(ProfileActivity.this).show();
            }
        };
    }
    
    private void settingactionbar()
    {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getResources().getString(R.string.set_meinfo));
    }
    
    /**
     * Nothing needs doing when the sheet closes or is cancelled.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel)
    {
        
    }
    
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index)
    {
        // Camera: the photo file path comes from DataManager.setpath, and its Uri is passed as
        // EXTRA_OUTPUT so the full image is written there. The result branch then reads the file
        // field rather than the returned Intent. Gallery: ACTION_PICK on external images returns a
        // content Uri in the result data.
        switch (index)
        {
            case 0:
                Intent creame = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                file = new File(DataManager.setpath(REQ_CREAME_IMAGE,getApplicationContext()).getAbsolutePath());
                mOutPutFileUri = Uri.fromFile(file);
                creame.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                startActivityForResult(creame, REQ_CREAME_IMAGE);
                break;
            case 1:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQ_PICK_IMAGE);
                break;
            default:
                break;
        }
    }
    
    /**
     * Type selectors accepted by getExternalStorageMediaDirectory and getOutputMediaFile.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    
    /**
     * Wraps a new timestamped file from getOutputMediaFile in a file Uri.
     */
    public Uri getOutputMediaFileUri(int type)
    {
        return Uri.fromFile(getOutputMediaFile(type));
    }
    
    /**
     * Returns the hidden ".funImage" folder under the public Pictures directory, or ".funVideo"
     * under Movies, and creates it when missing. The result is null when storage is not mounted or
     * mkdirs fails.
     */
    private File getExternalStorageMediaDirectory(int type)
    {
        File moDir = null;
        String state = Environment.getExternalStorageState();
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            switch (type)
            {
                case MEDIA_TYPE_IMAGE:
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".funImage");
                    break;
                case MEDIA_TYPE_VIDEO:
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), ".funVideo");
                    break;
            }
            if (!file.exists())
            {
                if (!file.mkdirs())
                {
                    Log.e("BaseActivity", "创建目录失败");
                }
                else
                {
                    moDir = file;
                }
            }
            else
            {
                moDir = file;
            }
        }
        return moDir;
        
    }
    
    /**
     * Starts a generic image picker through ActivityUtility with a request code chosen by the
     * caller.
     */
    public void selectImage(Activity activity, int requestCode)
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        ActivityUtility.switchTo(activity, intent, requestCode);
    }
    
    @SuppressLint("SimpleDateFormat")
    private File getOutputMediaFile(int type)
    {
        File mediaStorageDir = getExternalStorageMediaDirectory(type);
        File mediaFile = null;
        if (mediaStorageDir != null)
        {
            // The name has one-second precision (pattern yyyyMMdd_HHmmss), so two calls within the
            // same second produce the same path.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            switch (type)
            {
                case MEDIA_TYPE_IMAGE:
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                    break;
                case MEDIA_TYPE_VIDEO:
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".mp4");
                    break;
            }
        }
        return mediaFile;
    }
    
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        super.onActivityResult(reqCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK)
        {
            if (reqCode == REQ_PICK_IMAGE)
            {
                // The gallery returns a content Uri; BitmapUtils.getRealPath turns it into a file
                // path for the cropper.
                Uri uri = data.getData();
                String path = BitmapUtils.getRealPath(this, uri);
                goToCropImageActivity(path);
            }
            else if (reqCode == REQ_CREAME_IMAGE)
            {
                // The camera branch uses the file field, which may have been restored after
                // recreation, and only when external storage is mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    Toast.makeText(this, "检测sd不可用", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    goToCropImageActivity(file.getPath());
                }
            }
        }
    }
    
    /**
     * Starts CropHeadActivity with extraCropFlag 1 and the image path, without waiting for a
     * result. The new avatar appears through the reload in onResume, and any exception from
     * starting it is only printed.
     */
    private void goToCropImageActivity(String path)
    {
        try
        {
            Intent cropIntent = new Intent(ProfileActivity.this, CropHeadActivity.class);
            cropIntent.putExtra("extraCropFlag", 1);
            cropIntent.putExtra("extraCropName", path);
            startActivity(cropIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
}
