/*
 * Stores the user's session and app settings in one private SharedPreferences file. Getters read
 * keys with fallbacks. Most strings fall back to "default", the first-launch flag to true and the
 * preferred service to 2, so a caller cannot tell a stored "default" from an unset key. Each
 * setter opens a fresh editor, writes its keys and calls apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.valviza.talklive.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionPreferences {

    private SharedPreferences prefs;
    private Context context;
    private SharedPreferences.Editor editor;
    private int counter = 0;

    public SessionPreferences(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("tl_shared_prefs", Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return this.prefs.getString("access_token", "default");
    }

    public String getCredits() {
        return this.prefs.getString("credits", "default");
    }

    public String getUserId() {
        return this.prefs.getString("userId", "default");
    }

    public String getDeviceId() {
        return this.prefs.getString("deviceId", "default");
    }

    public String getEmail() {
        return this.prefs.getString("email", "default");
    }

    public boolean isFirstTimeLaunch() {
        return this.prefs.getBoolean("IsFirstTimeLaunch", true);
    }

    public String getName() {
        return this.prefs.getString("name", "default");
    }

    public String getPassword() {
        return this.prefs.getString("password", "default");
    }

    public String getPhone() {
        return this.prefs.getString("phone", "default");
    }

    public int getPreferredService() {
        return this.prefs.getInt("preferredService", 2);
    }

    public void setCredits(String credits) {
        this.editor = this.prefs.edit();
        this.editor.putString("credits", credits);
        this.editor.apply();
    }

    public void setDeviceId(String deviceId) {
        this.editor = this.prefs.edit();
        this.editor.putString("deviceId", deviceId);
        this.editor.apply();
    }

    /**
     * After setFirstTimeLaunch(false), isFirstTimeLaunch returns false until it is set back to
     * true.
     */
    public void setFirstTimeLaunch(boolean isFirstTime) {
        this.editor = this.prefs.edit();
        this.editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        this.editor.apply();
    }

    public void setPreferredService(int preferredService) {
        this.editor = this.prefs.edit();
        this.editor.putInt("preferredService", preferredService);
        this.editor.apply();
    }

    /**
     * Writes all seven values plus a login flag through one editor and one apply, so they are
     * stored together; none of the getters shown here reads the login flag.
     */
    public void saveUser(String name, String phone, String password, String access_token, String userId, String email, String credits) {
        this.editor = this.prefs.edit();
        this.editor.putString("name", name);
        this.editor.putString("phone", phone);
        this.editor.putString("password", password);
        this.editor.putString("access_token", access_token);
        this.editor.putString("userId", userId);
        this.editor.putString("email", email);
        this.editor.putString("credits", credits);
        this.editor.putBoolean("login", true);
        this.editor.apply();
    }
}
