package com.pellelin.app100000914;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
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
  
  public static List<Activity> aliveActivitys = new ArrayList<Activity>();

  public void onCreate(){
   mInstance = this;
   applicationContext = this.getApplicationContext();
   iniData();
   super.onCreate();
  }
  private void iniData(){
    DisplayMetrics dm = new DisplayMetrics();
    dm = getResources().getDisplayMetrics();
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    screenDensity = dm.density;
    TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
    deviceUuid = tm.getDeviceId();
  }

  public static void finishAllActivity(){
    for(int i = 0; i < aliveActivitys.size(); i++){
      if(aliveActivitys.get(i) != null){
        aliveActivitys.get(i).finish();
      }
    }
  }
  public static void finishTarget(Class<?>clzs){
    for(int i = 0 ; i< aliveActivitys.size();i++){
      if(aliveActivitys.get(i).getClass()==clzs){
        aliveActivitys.get(i).finish();
        break;
      }
    }
  }
	public static void AdapterScreenForLinearLayout(View view,double dwidth,double dheight){
		 LinearLayout.LayoutParams params= (LinearLayout.LayoutParams)view.getLayoutParams();
		 params.width= (int) ((MyApplication.screenWidth*dwidth));
		 params.height= (int) ((MyApplication.screenHeight*dheight));
		 view.setLayoutParams(params);
	}

	public static void AdapterScreenForRelativeLayout(View view,double dwidth,double dheight){
		RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.width= (int) ((MyApplication.screenWidth*dwidth));
		params.height= (int) ((MyApplication.screenHeight*dheight));
		view.setLayoutParams(params);
   }
  public static void AdapterScreenForFrameLayout(View view,double dwidth,double dheight){
    FrameLayout.LayoutParams params= (FrameLayout.LayoutParams)view.getLayoutParams();
    params.width= (int) ((MyApplication.screenWidth*dwidth));
    params.height= (int) ((MyApplication.screenHeight*dheight));
    view.setLayoutParams(params);
   }
 
	public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
	}

}
