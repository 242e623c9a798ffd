/*
 * Keeps process-wide static state that is set once the application is created: screen size and
 * density, the telephony device id, and the list of activities that register themselves. Static
 * helpers size views as fractions of the screen, convert dp to pixels, finish registered
 * activities, and decide location requests for WebView pages. The screen fields read zero until
 * onCreate has run, so the sizing helpers depend on that order.
 */
package com.pellelin.app100000914;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
  private static MyApplication mInstance = null;
  public static Context applicationContext = null;
   public static List list;
  public static float screenDensity;  
  public static int screenHeight;
  public static int screenWidth;
  
  public static double Lat;
  public static double Log;
  
  public static String ticket;
  public static String LocateName;
  public static String CityName;
  public static String deviceUuid;
  public static String simNo;
  
  /**
   * MainActivity adds itself here on creation, and the finish helpers walk this list. No shown
   * code removes entries.
   */
  public static List<Activity> aliveActivitys = new ArrayList<Activity>();

  public void onCreate(){
   // The static fields are filled before super.onCreate, so they are set by the time any activity
   // starts.
   mInstance = this;
   applicationContext = this.getApplicationContext();
   initData();
   super.onCreate();
  }
  private void initData(){
    DisplayMetrics dm = getResources().getDisplayMetrics();
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    screenDensity = dm.density;
    TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
    deviceUuid = tm.getDeviceId();
  }

  public static void finishAllActivity(){
    // finish only asks each activity to close. The list itself is left unchanged.
    for(int i = 0; i < aliveActivitys.size(); i++){
      if(aliveActivitys.get(i) != null){
        aliveActivitys.get(i).finish();
      }
    }
  }
  public static void finishTarget(Class<?>clzs){
    for(int i = 0 ; i< aliveActivitys.size();i++){
      // The class must match exactly, so subclasses are skipped, and only the first match is
      // finished.
      if(aliveActivitys.get(i).getClass()==clzs){
        aliveActivitys.get(i).finish();
        break;
      }
    }
  }
	/**
	 * dwidth and dheight are screen fractions: on a 1080-pixel-wide screen, 0.5 gives 540. The
	 * cast throws ClassCastException unless the parent gives LinearLayout params, and the same
	 * holds for the two variants below.
	 */
	public static void AdapterScreenForLinearLayout(View view,double dwidth,double dheight){
		 LinearLayout.LayoutParams params= (LinearLayout.LayoutParams)view.getLayoutParams();
		 params.width= (int) (MyApplication.screenWidth*dwidth);
		 params.height= (int) (MyApplication.screenHeight*dheight);
		 view.setLayoutParams(params);
	}

	public static void AdapterScreenForRelativeLayout(View view,double dwidth,double dheight){
		RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.width= (int) (MyApplication.screenWidth*dwidth);
		params.height= (int) (MyApplication.screenHeight*dheight);
		view.setLayoutParams(params);
   }
  public static void AdapterScreenForFrameLayout(View view,double dwidth,double dheight){
    FrameLayout.LayoutParams params= (FrameLayout.LayoutParams)view.getLayoutParams();
    params.width= (int) (MyApplication.screenWidth*dwidth);
    params.height= (int) (MyApplication.screenHeight*dheight);
    view.setLayoutParams(params);
   }
 
  /** Grants a page's location request at once to the app's own site (home); asks the user for any other origin. */
  public static void promptLocation(Activity activity, String home, final String origin,
      final GeolocationPermissions.Callback callback) {
    // A null home parses as an empty Uri. String.valueOf turns its null scheme and authority into
    // the text "null" before comparing.
    Uri own = Uri.parse(home == null ? "" : home);
    Uri asker = Uri.parse(origin);
    if (String.valueOf(own.getScheme()).equals(asker.getScheme())
        && String.valueOf(own.getAuthority()).equals(asker.getAuthority())) {
      // The last argument false means the grant is not retained, so each new request goes through
      // this check again.
      callback.invoke(origin, true, false);
      return;
    }
    // Because the dialog cannot be cancelled, the callback always receives an answer from one of
    // the two buttons.
    new AlertDialog.Builder(activity).setMessage(origin + " 请求获取您的位置")
        .setCancelable(false)
        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            callback.invoke(origin, true, false);
          }
        }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            callback.invoke(origin, false, false);
          }
        }).show();
  }

	public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
        // gives 5.
        return (int) (dpValue * scale + 0.5f);
	}

}
