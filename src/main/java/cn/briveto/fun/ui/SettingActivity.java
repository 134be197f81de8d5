/*
 * Shows the settings screen and wires each row to its action: opening the agreement, privacy-type
 * and blacklist screens, editing the profile, checking for updates through the Umeng update agent,
 * clearing the image cache and logging out. initData runs once from onCreateHandledException and
 * fills the version and cache-size labels before attaching every listener. The sound and push
 * switches are backed by the boolean preferences "sounds" and "jpush", which default to true when
 * never written. Only the agreement and exit rows use the activity itself as click listener. Every
 * other row gets its own anonymous listener from a factory method.
 */
package cn.briveto.fun.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.ui.account.ProfileActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.FileSizeUtil;
import cn.jpush.android.api.JPushInterface;

import com.cocosw.bottomsheet.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import roboguice.inject.InjectView;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(R.id.set_txt_cache)
	TextView cacheTextView;
	@InjectView(R.id.set_txt_version)
	TextView versionText;
	TextView versionNewTextView;
	@InjectView(R.id.rl_set_xieyi)
	RelativeLayout xieyi;
	@InjectView(R.id.rl_set_version)
	RelativeLayout versionRelativeLayout;
	@InjectView(R.id.rl_set_exit)
	RelativeLayout exitRelativeLayout;
	@InjectView(R.id.rl_set_profile)
	RelativeLayout profileRelativeLayout;
	
	@InjectView(R.id.rl_set_me)
	RelativeLayout meRelativeLayout;
	
	@InjectView(R.id.rl_set_clearcache)
	RelativeLayout clearCacheRelativeLayout;
	@InjectView(R.id.SwitchButton_sounds)
	SwitchButton mSwitchButtonSounds;
	@InjectView(R.id.SwitchButton_jpush)
	SwitchButton mSwitchButtonJpush;
	
	@InjectView(R.id.rl_set_blacklist)
	RelativeLayout blackListRelativeLayout;
	
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		// initData reads the injected views and settingActionBar reads the support action bar, so
		// the layout is set before either runs.
		setContentView(R.layout.activity_setting);
		settingActionBar();
		initData();
	}
	
	private void initData() {
		String version = null;
		try {
			// When the package lookup throws, version stays null and the concatenation below shows
			// the literal text null.
			version = DataManager.getVersion(this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionText.setText(version + "");
		
		// The size comes from the Universal Image Loader disk cache directory and is shown with an
		// "M" suffix. The same computation is repeated after a clear, so the label stays in step.
		double size = FileSizeUtil.getFileOrFilesSize(
				ImageLoader.getInstance().getDiskCache().getDirectory(), 3);
		cacheTextView.setText(size + "M");
		// Only the agreement and exit rows go to this activity's onClick switch. The rows below
		// each get a dedicated listener instead.
		xieyi.setOnClickListener(this);
		exitRelativeLayout.setOnClickListener(this);
		blackListRelativeLayout.setOnClickListener(getBlackListListener());
		meRelativeLayout.setOnClickListener(getMeClickListener());
		profileRelativeLayout.setOnClickListener(getProfileOnclickListener());
		clearCacheRelativeLayout.setOnClickListener(getClearOnClickListener());
		
		// The saved state is restored before the listener is attached, so this setChecked does not
		// re-save the preference or call JPush.
		mSwitchButtonSounds.setChecked(SharedPrefsUtils.getBooleanPreference(
				SettingActivity.this, "sounds", true));
		mSwitchButtonSounds.setOnCheckedChangeListener(getSoundsOnCheckedChangeListener());
		
		mSwitchButtonJpush.setChecked(SharedPrefsUtils.getBooleanPreference(
				SettingActivity.this, "jpush", true));
		mSwitchButtonJpush.setOnCheckedChangeListener(getJpushOnCheckedChangeListener());
		
		versionRelativeLayout.setOnClickListener(getVersionClickListener());
	}
	
	private View.OnClickListener getVersionClickListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Auto popup is turned off and the Wi-Fi-only limit removed, so the manual check
				// runs on any network and the listener below decides what the user sees.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.forceUpdate(SettingActivity.this);
				// The listener is registered before update() is called, so the result of this
				// check reaches it.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			        @Override
			        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			            switch (updateStatus) {
			            case 0: // has update
			                UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
			                break;
			            case 1: // has no update
			                ToastUtil.show(SettingActivity.this, "当前已是最新版");
			                break;
			            case 3: // time out
			                ToastUtil.show(SettingActivity.this, "连接超时，请稍候重试");
			                break;
			            // Any status other than 0, 1 or 3 ends the check with no feedback to the
			            // user.
			            default:
			                break;
			            }
			        }
			    });
				UmengUpdateAgent.update(SettingActivity.this);
			}
		};
	}

	private CompoundButton.OnCheckedChangeListener getJpushOnCheckedChangeListener() {
		
		return new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The preference and the JPush service state are changed together. The application
				// context is passed to JPush so it does not keep a reference to this activity.
				if (isChecked) {
					SharedPrefsUtils.setBooleanPreference(SettingActivity.this, "jpush", true);
					JPushInterface.resumePush(getApplicationContext());
				} else {
					SharedPrefsUtils.setBooleanPreference(SettingActivity.this, "jpush", false);
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		};
	}

	private CompoundButton.OnCheckedChangeListener getSoundsOnCheckedChangeListener() {
		
		return new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the stored flag changes here. Nothing in this class reads "sounds" beyond
				// restoring the switch.
				if (isChecked) {
					SharedPrefsUtils.setBooleanPreference(SettingActivity.this, "sounds", true);
					
				} else {
					SharedPrefsUtils.setBooleanPreference(SettingActivity.this, "sounds", false);
					
				}
			}
		};
	}

	private View.OnClickListener getClearOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
				dialog.setMessage("是否清理缓存？？");
				// The cancel text sits in the positive slot and the confirming action in the
				// negative slot, so the two buttons appear in that arrangement.
				dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The disc, disk and memory caches are all cleared before the directory is
						// measured again. The label then shows the recomputed size.
						ImageLoader.getInstance().clearDiscCache();
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().clearDiskCache();
						double size = FileSizeUtil.getFileOrFilesSize(
								ImageLoader.getInstance().getDiskCache().getDirectory(),3);
						cacheTextView.setText(size + "M");
						// The toast appears only when the recomputed size is exactly zero. A
						// partial clear just updates the label silently.
						if (size == 0.00) {
							ToastUtil.show(SettingActivity.this, "清理完成");
						}
					}
				});
				dialog.create().show();
			}
		};
	}

	private View.OnClickListener getProfileOnclickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtility.switchTo(SettingActivity.this,
						ProfileActivity.class);
			}
		};
	}

	private View.OnClickListener getMeClickListener() {
		
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Params parmer = new Params();
				// This row and the agreement row both open SetPerateActivity. They differ only in
				// per_type, which is 2 here and 0 for the agreement row.
				parmer.put("per_type", 2);
				ActivityUtility.switchTo(SettingActivity.this,
						SetPerateActivity.class, parmer);
			}
		};
	}

	private View.OnClickListener getBlackListListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtility.switchTo(SettingActivity.this,
						BlackListActivity.class);
			}
		};
	}

	private void settingActionBar() {
		// The result is used without a null check, so the activity's theme must provide a support
		// action bar.
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setTitle("设置");
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		// Only views that registered this activity as their listener reach this method, and those
		// are the agreement and exit rows. Any other id falls through to default.
		switch (v.getId()) {
		case R.id.rl_set_xieyi:
			Params parmer = new Params();
			parmer.put("per_type", 0);
			ActivityUtility.switchTo(SettingActivity.this,
					SetPerateActivity.class, parmer);
			break;
		case R.id.rl_set_exit:
			AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
			dialog.setMessage("是否退出登录");
			// As in the cache dialog, the confirm text is bound to the negative button and runs
			// exitLogin. The positive button only dismisses the dialog.
			dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitLogin();
				}
			}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
			
			
			break;
		
		default:
			break;
		}
		
	}
}
