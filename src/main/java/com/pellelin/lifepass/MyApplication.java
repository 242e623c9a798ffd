/*
 * Holds process-wide static state: the application context, screen size and density, a device id,
 * and a list of live activities that can be finished all together or by class. onCreate fills
 * these before any activity runs, so the layout helpers, which size a view as a fraction of the
 * screen width and height, depend on it having run. Other fields are plain shared slots with no
 * logic here.
 */
package com.pellelin.lifepass;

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

public class MyApplication extends Application
{
	private static MyApplication mInstance = null;
	// 全局存储着context
	public static Context applicationContext = null;
	
	public static List list;
	public static String  deviceUuid;
	// 公共属性
	public static int screenWidth;
	public static int screenHeight;
	public static float screenDensity;
	public static double Lat;
	public static double Log;
	public static String ticket;
	public static String simNo;
	public static String CityName;
	public static String LocateName;
	 // 所有存活的Activity
	 public static List<Activity> aliveActivitys = new ArrayList<Activity>();


   @Override
	public void onCreate()
	{
		mInstance = this;
		applicationContext = getApplicationContext();
		// Fills the screen and device fields before super.onCreate, so they are set by the time
		// onCreate returns.
		initData();
		super.onCreate();
	}
	
   
   private void initData()
	{

		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensity = dm.density;
		//获取唯一识别id
		 TelephonyManager tm = (TelephonyManager) getBaseContext().
                 getSystemService(Context.TELEPHONY_SERVICE); 
         // Read from TelephonyManager; the value is kept in the static deviceUuid.
         deviceUuid = tm.getDeviceId(); 
	}  
	  
	/**
	 * Finishes every non-null entry but leaves them in the list; nothing here adds or removes
	 * entries.
	 */
	public static void finishAllActivity(){
		  for(int i=0;i< aliveActivitys.size();i++){
			  
			    if(aliveActivitys.get(i)!=null){
			    	aliveActivitys.get(i).finish();	
			    }
			    
		  }
		 }
	  public static void finishTarget(Class<?> clzs){
		  for(int i=0;i< aliveActivitys.size();i++){
		    // Matches the exact class, not subclasses, and finishes only the first match.
		    if(aliveActivitys.get(i).getClass() == clzs){
		    	aliveActivitys.get(i).finish();	
		    	break;
		    }
		  }	
	  } 
	 //实现Linearlayout 布局的屏幕适应
		public static void AdapterScreenForLinearLayout(View view, double width, double height) {

			// The cast requires the view's parent to be a LinearLayout; width and height are
			// screen fractions, so 0.5 with screenWidth 1080 gives 540 px.
			LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			localLayoutParams.width = (int) (screenWidth * width);
			localLayoutParams.height = (int) (screenHeight * height);
			view.setLayoutParams(localLayoutParams);

		}
	//实现RelativeLayout 布局的屏幕适应
		public static void AdapterScreenForRelativeLayout(View view, double width, double height) {

			// Same scaling as the LinearLayout version; the view's parent must be a
			// RelativeLayout.
			RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			localLayoutParams.width = (int) (screenWidth * width);
			localLayoutParams.height = (int) (screenHeight * height);
			view.setLayoutParams(localLayoutParams);

		}
	//实现FrameLayout 布局的屏幕适应
		public static void AdapterScreenForFrameLayout(View view, double width, double height) {
			
			// Same scaling again for a view whose parent is a FrameLayout.
			FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams) view
					.getLayoutParams();
			localLayoutParams.width = (int) (screenWidth * width);
			localLayoutParams.height = (int) (screenHeight * height);
			view.setLayoutParams(localLayoutParams);
			
		}
	//根据手机的分辨率从 dp 的单位 转成为 px(像素)
		public static int dip2px(Context context, float dpValue) {
		// Uses the given context's metrics, not the cached screenDensity.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive results to the nearest pixel: 11 dp at density 1.5 is 16.5,
		// plus 0.5 gives 17.
		return (int) (dpValue * scale + 0.5f);
		}
 
}
