/*
 * Sets up Bugly crash reporting for the given context, then switches it off with
 * enableBugly(false); crashReport posts the tag as an exception.
 */
package org.cocos2dx.lua;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyHelper {

    public BuglyHelper(Context appActivity) {
        // 初始化Bugly
        CrashReport.initCrashReport(appActivity,"YOUR_BUGLY_APP_ID", true);
        CrashReport.enableBugly(false);
    }

    public static void crashReport(String tag,int error){
        CrashReport.postException(5,tag,tag,"cc",null);
    }
}
