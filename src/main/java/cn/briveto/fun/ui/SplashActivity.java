/*
 * Runs a fade animation on the launch screen and, when it finishes, routes the user onward. A
 * logged-in user goes to HomeActivity, carrying any picture id found in the launch URI. Otherwise
 * the user goes to the guide screen or the login screen, depending on the "firstLauncher"
 * preference. The first launch also creates a home-screen shortcut once, guarded by
 * "isCreateShortCut". Any intent, initial or new, that carries FLAG_ACTIVITY_CLEAR_TOP ends the
 * process.
 */
package cn.briveto.fun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.briveto.fun.R;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.StringUtils;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.ui.account.GuideActivity;
import cn.briveto.fun.ui.account.LoginNewActivity;
import cn.briveto.fun.util.ActivityUtility;

import roboguice.inject.InjectView;

public class SplashActivity extends BaseActivity {
	@InjectView(R.id.splash_imageview)
	ImageView splashImageView;

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);

		// The flag defaults to true and is cleared before the shortcut is created, so only the
		// first launch ever creates it.
		if (SharedPrefsUtils.getBooleanPreference(this, "isCreateShortCut",
				true)) {
			SharedPrefsUtils.setBooleanPreference(this, "isCreateShortCut",
					false);
			ActivityUtility.createShortCut(this);
		}
		Animation splashImageViewAnimation = AnimationUtils.loadAnimation(this,
				R.anim.alpha_anim);
		splashImageView.setAnimation(splashImageViewAnimation);
		// Navigation is driven only by onAnimationEnd, so the next screen opens after the fade
		// completes.
		splashImageViewAnimation.setAnimationListener(getSplashImageViewAnimationListener());

		processIntent(getIntent());
	}

	private boolean isLogin() {
		// The user counts as logged in exactly when a non-empty "userid" string is stored.
		String id = SharedPrefsUtils.getStringPreference(this, "userid");
		if (StringUtils.isEmpty(id)) {
			return false;
		}
		return true;
	}

	private boolean isFirstLauncher() {
		return SharedPrefsUtils.getBooleanPreference(this,
				"firstLauncher", true);
	}

	private Animation.AnimationListener getSplashImageViewAnimationListener() {
		return new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				splashImageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				goNextActivity();
			}
		};
	}

	// 跳转到下个activity
	private void goNextActivity() {
		if (isLogin()) { // 登陆则跳转

			goToNextPage();

		} else {

			if (isFirstLauncher()) { // 是第一次进入则跳转到引导页
				ActivityUtility.switchTo(SplashActivity.this,
						GuideActivity.class);
				SharedPrefsUtils.setBooleanPreference(SplashActivity.this,
						"firstLauncher", true);
				finish();
			} else {
				Intent intent = new Intent(this, LoginNewActivity.class);
				ActivityUtility.switchTo(SplashActivity.this, intent);
				finish();
				
			}
		}
	}

	private void goToNextPage() {
		Intent intent = new Intent(this, HomeActivity.class);
    	Intent getintent = getIntent();    
    	// getDataString returns the launch URI when the app was opened through a link. For a
    	// normal launch it is empty, and no extra is added.
    	String data = getintent.getDataString();  
    	if(!TextUtils.isEmpty(data)) {  
    		 intent.putExtra("scheme_picid", getPicIdFromScheme(data));  
		}
         
		ActivityUtility.switchTo(this, intent);
		finish();
	}
	
	public  String getPicIdFromScheme(String  scheme) { 
		String keyWord = "picid";
		int firstIndex = scheme.indexOf(keyWord);
		if (firstIndex < 0 || firstIndex + keyWord.length() >= scheme.length()) {
			return null;
		}
		String picId = scheme.substring(firstIndex + keyWord.length() + 1);
		System.out.println("SchemeActivity:   " + picId);
		return picId;
	} 
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processIntent(intent);
	}

	private void processIntent(Intent intent) {
		// 关闭整个app
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			finish();
			System.exit(0);
		}
	}

}
