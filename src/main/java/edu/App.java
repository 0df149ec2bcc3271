package edu;

import android.app.Application;
import android.content.SharedPreferences;

import unnamed.AppUtils;

/**
 * The one application object. instance, settings, config and profile are the same object, and
 * its state is loaded from prefs "info" in onCreate. The screens that change a setting assign the
 * field and store its pref: thm themeMode, fs fontSizeLevel, an autoNext, wd wrongDeleteMode.
 */
public class App extends Application {
    public static App instance;
    public static App settings;
    public static App config;
    public static App profile;

    // app code of this build (package suffix _8)
    public int channel = 8;
    public String wxAppId;
    public String qqAppId;
    public int flags;
    public int userId;
    public String token;
    public int loginState;
    public int categoryId;
    public int subjectId;
    // subjectIndex and level: the same value, the current subject in the paper group codes
    public int subjectIndex;
    public int level;
    public int themeMode;
    public int examMode = -2;
    public int fontSizeLevel;
    public int autoNext;
    public int wrongDeleteMode;
    public int padding;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = this;
        config = this;
        profile = this;
        final SharedPreferences prefs = AppUtils.getPrefs();
        this.wxAppId = prefs.getString("wp", "");
        this.qqAppId = prefs.getString("qp", "");
        this.flags = prefs.getInt("fl", 0);
        this.userId = prefs.getInt("i", -1);
        this.token = prefs.getString("at", null);
        this.categoryId = prefs.getInt("cid", 0);
        this.themeMode = prefs.getInt("thm", 0);
        this.fontSizeLevel = prefs.getInt("fs", 2);
        this.autoNext = prefs.getInt("an", 0);
        this.wrongDeleteMode = prefs.getInt("wd", 0);
        this.padding = (int) (10 * getResources().getDisplayMetrics().density);
        setSubjectId(prefs.getInt("sid", 0));
    }

    public int getChannel() {
        return this.channel;
    }

    public int getAppCode() {
        return this.channel;
    }

    public String getWxAppId() {
        return this.wxAppId;
    }

    public String getWechatAppId() {
        return this.wxAppId;
    }

    public String getWeChatAppId() {
        return this.wxAppId;
    }

    public String getQqAppId() {
        return this.qqAppId;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getPayFlags() {
        return this.flags;
    }

    public int getFeatures() {
        return this.flags;
    }

    public int getUserId() {
        return this.userId;
    }

    public String getAccessToken() {
        return this.token;
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(final int categoryId) {
        this.categoryId = categoryId;
        AppUtils.putIntPref("cid", categoryId);
    }

    public void setCategory(final int categoryId) {
        setCategoryId(categoryId);
    }

    public int getSubjectId() {
        return this.subjectId;
    }

    public void setSubjectId(final int subjectId) {
        this.subjectId = subjectId;
        this.subjectIndex = subjectId;
        this.level = subjectId;
        AppUtils.putIntPref("sid", subjectId);
    }

    /** The subject: the scope of column s in tables t, th and ph. */
    public int getId() {
        return this.subjectId;
    }

    public int getSessionId() {
        return this.subjectId;
    }

    public int getCourseId() {
        return this.categoryId;
    }

    /** Group code of the subject's past papers (kind 0); the predicted papers are this + 1. */
    public int getSubjectCode() {
        return this.categoryId * 1000 + this.level * 10;
    }

    public int getLevel() {
        return getSubjectCode();
    }

    /** The bank is the package that is bought. */
    public int getPackageId() {
        return this.categoryId;
    }

    public int getPaperType() {
        return this.categoryId;
    }

    public int getAutoNext() {
        return this.autoNext;
    }

    public int getThemeMode() {
        return this.themeMode;
    }

    public int getColorMode() {
        return this.themeMode;
    }

    public int getFontSizeLevel() {
        return this.fontSizeLevel;
    }

    public int getFontSizeIndex() {
        return this.fontSizeLevel;
    }

    public int getPadding() {
        return this.padding;
    }

    public int getPaddingPx() {
        return this.padding;
    }

    public int getWrongDeleteMode() {
        return this.wrongDeleteMode;
    }
}
