/*
 * Wraps the app's private SharedPreferences file to store two ad counters and a user name. One
 * Editor is created in the constructor and reused by every setter. Each setter puts its value and
 * calls commit, which writes synchronously, so the value is persisted when the setter returns.
 */
package com.caldador.hillsongworshipvideos.Resource;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private Context myContext;
    private static final String PREFERENCE_NAME = "hillsongs_worship";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private static final String AD_COUNT = "ad_count";
    private static final String AD_COUNT_TEMP = "ad_count_temp";
    private static final String USER_NAME = "username";

    public PrefManager(Context context) {
        this.myContext = context;
        this.pref = myContext.getSharedPreferences(PREFERENCE_NAME, PRIVATE_MODE);
        this.editor = pref.edit();
    }

    /**
     * This write, and each other setter's write, blocks until the value is on disk.
     */
    public void setAdCount(int count)
    {
        this.editor.putInt(AD_COUNT, count);
        this.editor.commit();
    }
    public void setAdCountTemp(int count)
    {
        this.editor.putInt(AD_COUNT_TEMP, count);
        this.editor.commit();
    }

    public void setUserName(String name) {
        this.editor.putString(USER_NAME,name);
        this.editor.commit();
    }

    /**
     * The getters fall back to 0 for the counters and "" for the user name when the key has never
     * been written.
     */
    public int getAdCount(){
       return  this.pref.getInt(AD_COUNT,0);
    }
    public int getAdCountTemp(){
        return  this.pref.getInt(AD_COUNT_TEMP,0);
    }

    public String getUserName()
    {
        return this.pref.getString(USER_NAME,"");
    }
    /**
     * Only ad_count is reset to 0, so ad_count_temp and username keep their stored values.
     */
    public void clearPreference(){
        this.setAdCount(0);
    }

}
