/*
 * Keeps session and login settings in the private SharedPreferences file named "merchant": a
 * token, user id, shop id, phone, two boolean flags and a JSON string. getInstance builds one
 * instance lazily and reuses it; each setter and clean method commits at once, and getters fall
 * back to null, 0 or false when a key is absent or was removed.
 */
package com.zalratix.jmg.merchant.db;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {

	private static final String NAME_SHP="merchant";
	private static MySharedPreferences mySharedPreferences=null;
	/**
	 * Static, so every method reads the file opened by the single constructor call.
	 */
	private static SharedPreferences sharedPreferences;
	private Context context;
	private static final String KEY_TOKEN="token";
	private static final String KEY_USERID="userid";
	private static final String KEY_SHOP_ID="shopid";
	private static final String PHONE="phone";
	private static final String AUTO="auto";
	private static final String FLAGS="flags";
	private static final String JSONS="jsons";


	/**
	 * Private, so instances come only from getInstance.
	 */
	private MySharedPreferences(Context context){
		sharedPreferences=context.getSharedPreferences(NAME_SHP,Context.MODE_PRIVATE);
		this.context=context;
	}

	/**
	 * Only the first call's context is used; later calls get the cached instance and their context
	 * is not looked at.
	 */
	public static MySharedPreferences getInstance(Context context){

		if(mySharedPreferences==null){
			mySharedPreferences=new MySharedPreferences(context);
		}
		return mySharedPreferences;
	}

	public String getJsons(){
		return  sharedPreferences.getString(JSONS,null);

	}

	public void setJsons(String jsons){
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putString(JSONS, jsons);
		// commit() writes to storage synchronously, so a read right after sees the new value.
		editor.commit();

	}

	public void setAuto(boolean flag){
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putBoolean(AUTO,flag);
		editor.commit();

	}

	public boolean getAuto(){
		// Defaults to false until setAuto(true) has been committed.
		return  sharedPreferences.getBoolean(AUTO,false);

	}
	
	public void setPhone(String phone){
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putString(PHONE,phone);
		editor.commit();
		
	}
	
	public void cleanPhone(){
		// Removing the key, rather than storing null, brings getPhone back to its null default.
		sharedPreferences.edit().remove(PHONE).commit();
	}
	
	public String getPhone(){
		return  sharedPreferences.getString(PHONE,null);
		
	}
	
	public void setFlags(boolean flag){
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putBoolean(FLAGS,flag);
		editor.commit();
		
	}
	
	public void cleanFlags(){
		sharedPreferences.edit().remove(FLAGS).commit();
	}
	
	public boolean getFlags(){
		return  sharedPreferences.getBoolean(FLAGS,false);
		
	}
	
	public void setToken(String token) {
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putString(KEY_TOKEN, token);
		editor.commit();
	}
	
	public void cleanToken() {
		sharedPreferences.edit().remove(KEY_TOKEN).commit();
	}
	
	public String getToken() {
		return sharedPreferences.getString(KEY_TOKEN, null);
	}
	
	public void setUserid(int userid){
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putInt(KEY_USERID,userid);
		editor.commit();
	}

	public void cleanUserid(){
		sharedPreferences.edit().remove(KEY_USERID).commit();
	}
	
	/**
	 * Returns 0 when no user id is saved or after cleanUserid, so a stored id of 0 cannot be told
	 * apart from no id.
	 */
	public int getKeyUserid(){
		return  sharedPreferences.getInt(KEY_USERID,0);
	}
	
	public void setShopId(int shopid){
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putInt(KEY_SHOP_ID, shopid);
		editor.commit();
	}
	
	public void cleanShopId(){
		sharedPreferences.edit().remove(KEY_SHOP_ID).commit();
	}
	
	
	/**
	 * Removes the JSON string so getJsons returns null again.
	 */
	public void cleanJson(){
		sharedPreferences.edit().remove(JSONS).commit();
	}
	
	
	
	/**
	 * Same 0 fallback as getKeyUserid when no shop id is stored or after cleanShopId.
	 */
	public int getShopId(){
		return  sharedPreferences.getInt(KEY_SHOP_ID,0);
	}
	
}
