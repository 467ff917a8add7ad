package com.talsalin.lordshivaclocklwp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wallpaper's settings, kept in the app's shared preferences and read by the wallpaper and by
 * every screen.
 */
public class CommonPreferences {

    private final SharedPreferences preferences;

    public CommonPreferences(Context context) {
        // Every instance opens the same "settings" file, so a value set on one screen is read by
        // the others and by the wallpaper.
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private void put(String key, int value) {
        // apply writes to disk in the background, but the new value is readable at once.
        preferences.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Clock size from 0 to 60, drawn as value*3+160 dp. */
    public int getClockSizePref() {
        // The default of 10 draws the clock at 10*3+160 = 190 dp.
        return preferences.getInt("clockSize", 10);
    }

    public void setClockSizePref(int value) {
        put("clockSize", value);
    }

    /** True once the settings screen was opened, until the wallpaper reloads its bitmaps. */
    public boolean getSettingsPref() {
        return preferences.getBoolean("settings", false);
    }

    public void setSettingsPref(boolean value) {
        put("settings", value);
    }

    public boolean getShowSecondPref() {
        return preferences.getBoolean("showSecond", true);
    }

    public void setShowSecondPref(boolean value) {
        put("showSecond", value);
    }

    public boolean getSecondAnimationPref() {
        return preferences.getBoolean("secondAnimation", false);
    }

    public void setSecondAnimationPref(boolean value) {
        put("secondAnimation", value);
    }

    /** True when the background is the user's own cropped picture rather than a built-in one. */
    public boolean getBGPref() {
        return preferences.getBoolean("bg", false);
    }

    public void setBGPref(boolean value) {
        put("bg", value);
    }

    /** The Uri of the cropped custom background. */
    public String getMybgPref() {
        return preferences.getString("mybg", "");
    }

    public void setMybgPref(String value) {
        // Written directly because put has only int and boolean forms.
        preferences.edit().putString("mybg", value).apply();
    }

    public int getClockPref() {
        // An index into ClockSelectionActivity._dial_drawable, used by getClock.
        return preferences.getInt("clock", 0);
    }

    public void setClockPref(int value) {
        put("clock", value);
    }

    public int getDigitPref() {
        // An index into DigitSelectionActivity._digit_drawable.
        return preferences.getInt("digit", 0);
    }

    public void setDigitPref(int value) {
        put("digit", value);
    }

    public int getHandsPref() {
        // An index into HandsSelectionActivity._hands_drawable.
        return preferences.getInt("hands", 0);
    }

    public void setHandsPref(int value) {
        put("hands", value);
    }

    public int getBackgroundPref() {
        // Must stay below _bg_drawable's length, because getMyBG indexes that array with it.
        return preferences.getInt("background", 0);
    }

    public void setBackgroundPref(int value) {
        put("background", value);
    }
}
