/*
 * Persists one string per user in each of two stores, a circle and a school circle. Each store is
 * its own private SharedPreferences file named from the user id, and the string always sits under
 * the key "content". The save methods write with commit() and report true whenever no exception
 * was thrown. The find methods read the same file and key back and return null when nothing has
 * been saved. Saving again overwrites the previous string.
 */
package com.alroren.trainer.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class CircleManager{
	
	/**
	 * On an exception a toast is shown and false is returned. The boolean from commit() itself is
	 * not inspected.
	 */
	public static boolean saveCircl(String msg,Context mContext,String userId){
		boolean saveCircl = false;
		try {
			SharedPreferences sharePreferences =  mContext.getSharedPreferences(CircleManager.getCirclePreferenceName(userId), Context.MODE_PRIVATE);
			sharePreferences.edit().putString("content", msg).commit();
			saveCircl = true;
		} catch (Exception e) {
			Toast.makeText(mContext, "存入配置文件的时候出现了异常", Toast.LENGTH_SHORT).show();
		}
		return saveCircl;
	}
	/**
	 * Unlike saveCircl, an exception here produces no message and only shows as a false return.
	 */
	public static boolean saveSChoolCircl(String msg,Context mContext,String userId){
		boolean saveSChoolCircl = false;
		try {
			SharedPreferences sharePreferences =  mContext.getSharedPreferences(CircleManager.getSchoolCirclePreferenceName(userId), Context.MODE_PRIVATE);
			sharePreferences.edit().putString("content", msg).commit();
			saveSChoolCircl = true;
		} catch (Exception e) {
		}
		return saveSChoolCircl;
	}
	
	public static String getCirclePreferenceName(String userId){
		// A user id of "7" gives the file name "circle7". A null id gives "circlenull" through
		// string concatenation.
		String circlePerenceName = new String( "circle" + userId );
		return circlePerenceName;
	}
	public static String getSchoolCirclePreferenceName(String userId){
		// The "school_circle" prefix keeps these files apart from the ones named by
		// getCirclePreferenceName.
		String circlePerenceName = new String( "school_circle" + userId );
		return circlePerenceName;
	}	
	public static String findCircleByUserId(Context mContext,String userId){
		SharedPreferences sharePreferences =  mContext.getSharedPreferences(CircleManager.getCirclePreferenceName(userId), Context.MODE_PRIVATE);
		String circleJson = sharePreferences.getString("content", null);
		return circleJson;
	}
	public static String findSchoolCircleByUserId(Context mContext,String userId){
		SharedPreferences sharePreferences =  mContext.getSharedPreferences(CircleManager.getSchoolCirclePreferenceName(userId), Context.MODE_PRIVATE);
		String circleJson = sharePreferences.getString("content", null);
		return circleJson;
	}


}
