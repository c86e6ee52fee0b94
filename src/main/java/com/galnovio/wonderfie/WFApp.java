/*
 * Sets up the app at process start and offers shared helpers through a static instance. onCreate
 * stores the instance, runs AppInitializer, refreshes ConfigStore on a worker thread, configures
 * the image loader with the image cache directory, creates an optional AppTrigger named in config,
 * and replaces the VM StrictMode policy. The helpers read config values lazily (debug flag,
 * country code, bug-report URL) and look up resources by name through reflection on the generated
 * R classes. They also manage a single shared loading dialog and post UI work to the top tracked
 * activity. Crash reports combine device info with the stack trace and are posted on a worker
 * thread, or saved to the crash directory if posting fails.
 */
package com.galnovio.wonderfie;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.widget.Toast;

import com.c.a.b.a.g;
import com.c.a.b.e_2;
import com.galnovio.wonderfie.analytics.ActivityTracker;
import com.galnovio.wonderfie.cache.CacheCleaner;
import com.galnovio.wonderfie.dialog.LoadingDialog;
import com.galnovio.wonderfie.dialog.MessageDialog2;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.AppInitializer;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.net.BugReportClient;
import com.galnovio.wonderfiebasic.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WFApp extends Application {

    /* =============================
     * Member fields
     * ====================== */
    public interface AppTrigger {

    }

    /**
     * Assigned in onCreate; getInstance returns it.
     */
    private static WFApp instance = null;
    private boolean debugEnabled = false;
    private LoadingDialog loadingDialog = null;

    /**
     * Set after the first isDebugMode call, so the debug flag is read from config only once per
     * process.
     */
    private boolean debugChecked = false;
    private String countryCode;
    private AppTrigger trigger;

    /**
     * Guards the logout and dialog in showKickoutDialog.
     */
    private Object kickoutLock = new Object();
    /**
     * Held while CacheCleaner runs, so overlapping clearCacheAsync calls run one after another.
     */
    private Object cacheLock = new Object();
    private String channel = "android";// 默认android渠道

    /* =============================
     * Life cycle
     * ====================== */

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext( base );
        // MultiDex must be installed in attachBaseContext, before onCreate, so that classes in
        // secondary dex files can load during onCreate.
        android.support.multidex.MultiDex.install( this );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that code later in onCreate, and anything it starts, gets this object
        // from getInstance.
        instance = this;

        AppInitializer app_initializer = AppInitializer.getInstance();
        getApplicationContext();
        app_initializer.init();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The config refresh runs off the main thread; the reads of config values later in
                // onCreate run without waiting for it.
                ConfigStore.getInstance().refresh();
            }
        }).start();

        // initial image loader
        Context context = getApplicationContext();
        e_2.a configBuilder = new e_2.a(context);
        configBuilder.a();
        configBuilder.b();
        configBuilder.a(new com.c.a.a.a.b.c());
        configBuilder.c();
        configBuilder.a(g.b);
        // The directory returned by FileUtils.getImageCacheDir is wrapped in a File and handed to
        // the builder.
        configBuilder.a(new com.c.a.a.a.a.b(new File(FileUtils.getImageCacheDir())));
        com.c.a.b.d_2.a().a(configBuilder.d());

        // init trigger
        String appTrigger = ConfigStore.getInstance().getValue("Trigger", "App");
        // The config value is a fully qualified class name. newInstance needs a public no-argument
        // constructor, and a class that is not an AppTrigger throws ClassCastException. Any
        // failure is printed and leaves trigger null.
        if (!TextUtils.isEmpty(appTrigger)) {
            try {
                Class<?> clazz = Class.forName(appTrigger);
                if (clazz != null) {
                    trigger = (AppTrigger) clazz.newInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 解除StrictMode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }
    /* =============================
     * Static methods
     * ====================== */

    public static WFApp getInstance() {
        if (instance == null) {
            instance = new WFApp();
        }
        return instance;
    }

    /**
     * 获得离当前时间的间隔时间
     *
     * @return 如1分钟前、3小时前、昨天
     */
    public static String formatTimeAgo(Date date) {
        String relative = "";
        try {
            long then = date.getTime();
            long now = System.currentTimeMillis();
            long diff = now - then;
            Date today = new Date();
            // Whole hours elapsed are compared with the current hour of day. At 10:30, a date at
            // 10:05 gives "25 minutes ago", one at 07:00 gives 3 hours, and one at 20:00 the day
            // before (14 h) falls in the yesterday branch. A minute or hour count of 0 or 1 uses
            // the singular string, and a future date yields a negative minute count.
            if (diff / (1000 * 60 * 60) < 1) {
                int minute = (int) (diff / (1000 * 60));
                if (minute > 1) {
                    relative = String.format(getInstance().getString(R.string.wf_time_minutes_ago), minute);
                } else {
                    relative = String.format(getInstance().getString(R.string.wf_time_minute_ago), minute);
                }
            } else if (diff / (1000 * 60 * 60) <= today.getHours()) { // 今日
                long hour = diff / (1000 * 60 * 60);
                if (hour > 1) {
                    relative = String.format(getInstance().getString(R.string.wf_time_hours_ago), hour);
                } else {
                    relative = String.format(getInstance().getString(R.string.wf_time_hour_ago), hour);
                }
            } else if (diff / (1000 * 60 * 60) <= today.getHours() + 24) {
                // The yesterday label is followed directly by the time, for example the label then
                // "20:00".
                relative = getInstance().getString(R.string.wf_time_yesterday) + new SimpleDateFormat("HH:mm").format(date);
            } else if (date.getYear() == today.getYear()) {
                relative = new SimpleDateFormat("MM-dd HH:mm").format(date);
            } else {
                relative = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
            }
        } catch (Exception e) {
            // Any exception, such as a null date, leaves the result as the empty string.
            e.printStackTrace();
        }
        return relative;
    }

    public static String getHomeActivityClassName() {
        return "com.galnovio.wonderfie.gui.HomeActivity";
    }

    /* =============================
     * Private methods
     * ====================== */

    private StringBuffer buildDeviceInfo(Context context) {
        final StringBuffer sb = new StringBuffer();
        try {
            sb.append("Product:Wonderfie\n");
            sb.append("appname:" + getString(R.string.app_name) + "\n");
            sb.append("SDKVersion:" + getVersionCode() + "\n");
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                sb.append("versionName:" + versionName + "\n");
                sb.append("versionCode:" + versionCode + "\n");
            }
        } catch (Exception e) {
            Logger.error(getClass(),
                    "an error occured when collect package info");
        }
        // Every static field of Build is appended as name:value. A field whose value fails to read
        // or convert, such as a null value, is logged and skipped, and the loop continues.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                sb.append(field.getName() + ":" + field.get(null).toString()
                        + "\n");
            } catch (Exception e) {
                Logger.debug(getClass(),
                        "an error occured when collect crash info");
            }
        }
        return sb;
    }

    /* =============================
     * Public methods
     * ====================== */

    public static void showNetworkError() {
        Toast.makeText(getInstance(), R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
    }

    /* =============================
     * Public methods: Application
     * ====================== */

    /**
     * 按类型和名称查找资源ID
     *
     * @param name like name.png
     * @return 0 if not found
     */
    public final int getResourceId(String type, String name) {
        int id = 0;
        try {
            // Resolves the nested R class by name, for example the package name followed by
            // "R$drawable". Any failure, including a missing class or field, leaves id at 0.
            Class dclass = Class.forName(getPackageName() + ".R$" + type);
            if (name.contains(".")) {
                // Only the part before the first dot is kept, so "icon.png" looks up "icon".
                name = name.split("\\.")[0];
            }
            id = dclass.getDeclaredField(name).getInt(null);
        } catch (Exception e) {
            Logger.info(getClass(), "not find res:" + name);
        }
        return id;
    }

    /**
     * 按名称获取字符串资源;
     * 没有则返回空字符串
     */
    public final String getStringByName(String name) {
        int id = getResourceId("string", name);
        if (id == 0) {
            return "";
        } else {
            return getString(id);
        }
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    public final int getDrawableResourceId(String name) {
        return getResourceId("drawable", name);
    }

    public final void showLoading(Activity activity, String msg) {
        // The non-cancelable loading dialog gets a fixed size; showLoadingCancelable does not fix
        // the size.
        showProgressDialog(activity, msg, 0, false, true);
    }

    public final void showLoadingCancelable(Activity activity, String msg, boolean isCancelable) {
        showProgressDialog(activity, msg, 0, isCancelable, false);
    }

    /**
     * Show a progress dialog
     *
     * @param act        Context
     * @param msg        Message
     * @param percentage Percentage
     */
    public final void showProgressDialog(Context act, String msg, float percentage, boolean isCancelable, boolean isFixedSize) {
        // If the dialog is already showing it is updated in place, even when a different context
        // is passed; isFixedSize then has no effect. Otherwise a new dialog is created on the
        // given context. The cancel listener is cleared in both paths.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(act);
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setMessage(msg);
            loadingDialog.setPercentage(percentage);
            loadingDialog.setOnCancelListener(null);
            if (isFixedSize) {
                DensityUtil.fixDialogSize(loadingDialog);
            }
            loadingDialog.show();
        } else {
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setMessage(msg);
            loadingDialog.setPercentage(percentage);
            loadingDialog.setOnCancelListener(null);
        }
    }

    public final void dismissLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
                // The reference is cleared only when dismiss succeeds; after an exception it stays
                // set, and the next showProgressDialog reuses it if it still reports showing.
                loadingDialog = null;
            } catch (Exception e) {
                Logger.warn(getClass(), "Exception");
            }
        }
    }

    public final String getCountryCode() {
        // The "Country"/"Code" config value takes precedence, with ScreenUtils as the fallback. A
        // non-empty result is cached for the rest of the process, while an empty one is looked up
        // again on the next call.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = ConfigStore.getInstance().getValue("Country", "Code");
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = ScreenUtils.getCountryCode();
            }
        }
        return countryCode;
    }

    /**
     * 通过指定的action广播消息
     *
     * @param action The String of action
     * @param bundle The parameters should be put into the intent
     */
    public final void sendBroadcastAction(String action, Bundle bundle) {
        Intent intent = new Intent();
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setAction(action);
        sendBroadcast(intent);
    }

    /**
     * 显示Toast消息
     *
     * @param str String
     */
    public final void showToastOnUiThread(final String str) {
        ActivityTracker.getInstance();
        // When no activity is tracked, the toast is dropped without notice.
        final BaseActivity activity = ActivityTracker.getTopActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WFApp.getInstance(), str,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 上报崩溃信息
     */
    public final void reportCrash(Throwable stacktrace) {
        // The URL is checked before any work; the worker thread reads it again to build the URI.
        if (!TextUtils.isEmpty(WFApp.getBugReportUrl())) {
            final StringBuffer sb = buildDeviceInfo(this);
            // The stack trace is collected on the calling thread, and only the network post runs
            // in the background.
            StackTraceElement[] trace = stacktrace.getStackTrace();
            sb.append(stacktrace.getClass() + "\n");
            for (int i = 0; i < trace.length; i++) {
                sb.append(trace[i].toString() + "\n");
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        BugReportClient bugReporter = new BugReportClient(new URI(WFApp.getBugReportUrl()));
                        bugReporter.addParam("appname", "Wonderfie");
                        bugReporter.addParam("msg", sb.toString());
                        bugReporter.addParam("Type", "Android");
                        bugReporter.post();
                        // On success the response is handled and nothing is saved. Otherwise the
                        // report is written to the crash directory under a file named by the
                        // current milliseconds, using the platform default charset.
                        if (!bugReporter.hasError()) {
                            bugReporter.handleResponse();
                            return;
                        }
                        String crashCacheURL = FileUtils.getCrashDir() + System.currentTimeMillis();
                        FileUtils.saveStream(new ByteArrayInputStream(sb.toString().getBytes()), crashCacheURL);
                    } catch (URISyntaxException e1) {
                        e1.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public static String getBugReportUrl() {
        return ConfigStore.getInstance().getValue("BugReport", "BugReportUrl");
    }

    public final String getStringOrDefault(String key) {
        String result = null;
        int id = getResourceId("string", key);
        // Resource ids are positive, so 0 means not found and the key itself is returned; for
        // example, a missing "ok_label" returns "ok_label".
        if (id > 0) {
            result = getString(id);
        } else {
            result = key;
        }
        return result;
    }

    public final boolean isDebugMode() {
        if (!debugChecked) {
            String strDebug = ConfigStore.getInstance().getValue("Debug", "debug");
            // Only "true" in any letter case enables debug; the result is not re-read even if
            // config is refreshed later.
            if ("true".equalsIgnoreCase(strDebug)) {
                debugEnabled = true;
            }
            debugChecked = true;
        }
        return debugEnabled;
    }

    public final String getVersionName() {
        String version = "";
        final PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            // Returns the empty string when the package lookup fails.
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public final int getVersionCode() {
        int version = 0;
        final PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            // Returns 0 when the package lookup fails.
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 出现账号异地登陆提示
     */
    public final void showKickoutDialog() {
        ActivityTracker.getInstance();
        final BaseActivity activity = ActivityTracker.getTopActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismisses any loading dialog before the kickout dialog appears.
                    WFApp.getInstance().dismissLoading();
                    synchronized (kickoutLock) {
                        // Only a logged-in member is logged out and shown the dialog. A later call
                        // finds the member logged out and shows nothing, so repeated kickouts
                        // produce one dialog.
                        if (MemberManager.getInstance().isLoggedIn()) {
                                MemberManager.getInstance().logout();
                                final MessageDialog2 dialog = new MessageDialog2(activity);
                                dialog.setMessage(R.string.wf_member_kickout_msg);
                                dialog.setCancelable(false);
                                dialog.setPositiveButton(android.R.string.ok, new MessageDialog2.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        ActivityTracker.getInstance();
                                        // Confirming returns to the home activity named by
                                        // getHomeActivityClassName.
                                        ActivityTracker.backTo(getHomeActivityClassName());
                                    }
                                });
                                dialog.show();
                        }
                    }
                }

            });
        }
    }

    public final void clearCacheAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (cacheLock) {
                    CacheCleaner cleaner = new CacheCleaner();
                    cleaner.clean();
                }
            }
        }).start();
    }

    public final String getChannel() {
        // Defaults to "android"; setChannel changes it only in memory for this process.
        return channel;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

}
