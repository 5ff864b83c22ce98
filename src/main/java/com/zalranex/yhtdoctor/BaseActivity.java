/*
 * Base for the app's screens. onCreate installs the shared activity_base frame with a title bar,
 * side buttons and a content area. The overridden setContentView(int) then inflates a subclass
 * layout into that area instead of replacing the frame. Helper methods toggle the bar's buttons
 * and title, show a loading dialog, toasts and fullscreen flags, and check connectivity. A static
 * activities list, created by the first onCreate, is shared by all instances so closeActivity can
 * finish every registered screen. FinishBroadcast finishes its activity on any broadcast; this
 * class creates it and the KEY_FINISH filter but registers neither.
 */
package com.zalranex.yhtdoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * activti的基类
 * 
 * 规定大的布局
 * 
 * **/
public abstract class BaseActivity extends Activity {

	/**
	 * Public and not final, so any code can reassign this shared log tag.
	 */
	public static String TAG = "YHT_DOCTOR_MESSAGE";
	public static final String KEY_FINISH = "com.zalranex.zhongtai.finish";

	/**
	 * Each activity instance builds its own OkHttpClient when constructed.
	 */
	final OkHttpClient client = new OkHttpClient();

	protected FinishBroadcast finishBroadcast = new FinishBroadcast();
	IntentFilter finishfilter = new IntentFilter(KEY_FINISH);

	public Context mContext;
	private AlertDialog mDialog;
	/**
	 * Shared across all instances and null until the first onCreate, so addActivity, closeActivity
	 * and removeActivity must not run before then.
	 */
	public static List<Activity> activities;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before super.setContentView installs the base
		// layout. That base layout must exist before setLeftButton or any subclass setContentView
		// looks up its views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_base);

		// 设置左边按钮
		setLeftButton("", new View.OnClickListener() {

			// The default left-button action closes the screen; subclasses can replace it by
			// calling setLeftButton again.
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		 mContext=this;
		 if (activities == null) activities=new ArrayList<>();
	}

	/**
	 * These visibility helpers only show or hide existing views; text and listeners come from the
	 * setters below.
	 */
	public void setLeftButtonEnable() {
		Button leftButton = (Button) findViewById(R.id.left_button);
		leftButton.setVisibility(View.VISIBLE);
	}

	public void setRightButtonEnable() {
		Button rightButton = (Button) findViewById(R.id.right_button);
		rightButton.setVisibility(View.VISIBLE);
	}
	public void setRightButtonEnablegone() {
		Button rightButton = (Button) findViewById(R.id.right_button);
		rightButton.setVisibility(View.GONE);
	}
	public void setRightButtonEnable1() {
		Button rightButton1 = (Button) findViewById(R.id.right_button1);
		rightButton1.setVisibility(View.VISIBLE);
	}
	public void setRightLayoutEnable1() {
		LinearLayout rightLayout = (LinearLayout) findViewById(R.id.right_layout);
		rightLayout.setVisibility(View.VISIBLE);
	}
	// 设置主要内容
	@Override
	public void setContentView(int layoutResID) {
		// findViewById needs layout_content from the base layout, so calling this before
		// BaseActivity.onCreate fails on a null layout. Each call appends, so two calls stack both
		// layouts.
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout baseLayout = (LinearLayout) findViewById(R.id.layout_content);
		baseLayout.addView(inflater.inflate(layoutResID, null));
	}

	/**
	 * 设置左边按钮
	 * 
	 * @param title
	 *            按钮显示文字
	 * @param onClickListener
	 *            监听器
	 */
	public void setLeftButton(String title, View.OnClickListener onClickListener) {
		Button leftButton = (Button) findViewById(R.id.left_button);
		leftButton.setText(title);
		leftButton.setOnClickListener(onClickListener);
	}

	/**
	 * 设置右边按钮
	 * 
	 * @param title
	 *            按钮显示文字
	 * @param onClickListener
	 *            监听器
	 */
	public void setRightButton(String title, View.OnClickListener onClickListener) {
		// Unlike setRightImageButton1, this also makes the button visible.
		Button rightButton = (Button) findViewById(R.id.right_button);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(title);
		rightButton.setOnClickListener(onClickListener);
	}
	/**
	 * 设置右边按钮图片
	 * 
	 * @param pic
	 *            按钮显示图片
	 * @param onClickListener
	 *            监听器
	 */
	public void setRightImageButton1(int pic, View.OnClickListener onClickListener) {
		// Visibility is not changed here; call setRightButtonEnable1 for the button to appear.
		Button rightButton = (Button) findViewById(R.id.right_button1);
		rightButton.setBackgroundResource(pic);
		rightButton.setOnClickListener(onClickListener);
	}
	/**
	 * Setting or reading the title also forces the title bar visible, so getBarTitle has that side
	 * effect too; setNo hides the bar again.
	 */
	public void setBarTitle(String title) {
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.RelativeLayoutbar);
		rl.setVisibility(View.VISIBLE);
		TextView v = (TextView) findViewById(R.id.base_title);
		v.setText(title);
	}

	public void setBarTitleSize(Float size) {
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.RelativeLayoutbar);
		rl.setVisibility(View.VISIBLE);
		TextView v = (TextView) findViewById(R.id.base_title);
		v.setTextSize(size);
	}
	public String getBarTitle(){
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.RelativeLayoutbar);
		rl.setVisibility(View.VISIBLE);
		TextView v = (TextView) findViewById(R.id.base_title);
		return v.getText().toString();
	}
	public void setNo() {
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.RelativeLayoutbar);
		rl.setVisibility(View.GONE);
	}
	/**
	 * 独立的跳转函数
	 * 
	 * @param activity_class
	 *            欲跳转的class
	 */
	public void turnToActivity(Class<?> activity_class, boolean isfinish) {
		// Starts the target first, then finishes this screen only when isfinish is true;
		// finishWithAnim sets no transition.
		Intent intent = new Intent(this, activity_class);
		startActivity(intent);
		finishWithAnim(isfinish);
	}
	/**
	 * 独立的跳转函数
	 * 
	 * @param intent
	 *            跳转用的Intent
	 */
	public void turnToActivityForIntent(Intent intent, boolean isfinish) {
		startActivity(intent);

		finishWithAnim(isfinish);
	}

	/***
	 * isfinish为true时结束当前Activity
	 * 
	 **/
	public void finishWithAnim(boolean isfinish) {
		if (isfinish) {
			BaseActivity.this.finish();
		}
	}
	/*
	 * 显示加载对话框
	 * */
	public void startLoading(Context mContext,String text) {
		// Consumes only HOME and SEARCH. Returning false for other keys, including back, leaves
		// the dialog's default key handling in place.
		DialogInterface.OnKeyListener keyListener=new DialogInterface.OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME||keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}else {
					return false;
				}
			}

		};
		// The dialog is shown before its content view is set. If show() throws, the stack trace is
		// printed and the progress layout is still attached afterwards.
		mDialog = new AlertDialog.Builder(mContext, R.style.NobackDialog).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnKeyListener(keyListener);
		try {
			
			mDialog.show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		View progressView = LayoutInflater.from(mContext).inflate(R.layout.loading_process_dialog_anim, null);
		TextView tv=(TextView) progressView.findViewById(R.id.tv);
		tv.setText(text);
		mDialog.setContentView(progressView);
		
	}
	 
    public void stopLoading() {
        // Dismisses only the most recent dialog. The reference is kept, so a repeat call dismisses
        // the same dialog again.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
    /**
	 * toask显示
	 * 
	 * @param meString
	 *            Toast消息内容
	 */
	public void showToask(String meString){
		Toast.makeText(this, meString, Toast.LENGTH_SHORT).show();
	}

    /**
     * No active network yields false; otherwise the result is the active network's isAvailable
     * flag, read through a second getActiveNetworkInfo call.
     */
    public static boolean isConn(Context context){
		boolean bisConnFlag=false;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo network = conManager.getActiveNetworkInfo();
	    if(network != null){
	         bisConnFlag=conManager.getActiveNetworkInfo().isAvailable();
	    }
    return bisConnFlag;
	}

	public static  void setNetworkMethod(final Context context){
		new AlertDialog.Builder(context) .setTitle("网络设置提示") .setMessage("网络连接不可用,是否进行设置?")
		.setPositiveButton("设置", new DialogInterface.OnClickListener() { @Override 
		public void onClick(DialogInterface dialog, int which) { Intent intent=null;
		//判断手机系统的版本 即API大于10 就是3.0或以上版本 
		if(Build.VERSION.SDK_INT>10){
			intent = new Intent(android.provider.Settings.ACTION_SETTINGS); 
		}
		else{  
			// Older releases open the wireless settings screen by explicit component with a VIEW
			// action.
			intent = new Intent(); 
			ComponentName component = new ComponentName("com.android.settings",
				"com.android.settings.WirelessSettings");
			intent.setComponent(component);
				intent.setAction("android.intent.action.VIEW"); }
				context.startActivity(intent); } })
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing cancel ends the whole process, not just the dialog.
						dialog.dismiss(); 
						System.exit(0); 
					} 
				}).show();
	}


	/**
	 * 全屏设置
	 * */
	public void setFullScreen() {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏信息栏
	}

	/**
	 * 退出全屏
	 * */
	public void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the fullscreen bit from the current attributes and reapplies them, then also
		// drops LAYOUT_NO_LIMITS, which setFullScreen never sets.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}


	public static void addActivity(Activity activity) {
		// Appends without checking for duplicates, so an activity added twice is finished twice by
		// closeActivity.
		activities.add(activity);
	}

	public static void closeActivity() {
		// Finishes every registered activity in list order, then empties the list so later
		// registrations start fresh.
		for (int i = 0; i < activities.size(); i++) {
			activities.get(i).finish();
		}
		activities.clear();
	}
	public static  void removeActivity(Class<?> activityClass) {
		// Matches exact classes only, so subclasses of activityClass stay in the list; removal
		// does not finish the activity.
		activities.removeIf(activity -> activity.getClass() == activityClass);
	}

	protected class FinishBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast delivered to this receiver finishes the activity that owns it; the
			// intent's contents are not checked.
			finish();
		}

	}


}
