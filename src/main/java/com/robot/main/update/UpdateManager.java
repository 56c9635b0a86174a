/*
 * Single coordinator for the update check. start stores a context and, only on the first run,
 * triggers UpdateConfigParser. parseConfig stores the fields of a config JSON in AppPreferences
 * and calls checkVersion. checkVersion compares the installed version name with the stored one,
 * and if the stored one is newer, showUpdateIfNeeded applies the force flag and the show limits.
 * Dialogs are built through a main-looper handler: message 100 opens the update prompt and 200 the
 * download dialog. The "firstcheck" flag in the "global_config" preferences separates the first
 * run from later ones.
 */
package com.robot.main.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garritix.main.core.client.ClientUtils;
import com.robot.main.BaseApplication;
import com.robot.main.cms.CmsResult;
import com.robot.main.cms.CmsResultCallback;
import com.robot.main.cms.UpdateConfigParser;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.DwzUtils;
import com.robot.main.util.LogUtils;
import com.robot.ui.statistics.ReportService;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {


    private static UpdateManager instance = null;
    /**
     * Set by start and read by checkVersion and the prompt message. It stays null until start is
     * called.
     */
    private Context context;

    private UpdateManager(){

    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static UpdateManager getInstance(){
        if(instance == null){
            synchronized (UpdateManager.class) {
                if(instance == null){
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper, so the dialogs are built on the UI thread whichever thread posts
     * the messages.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 100:
                    // With no context stored by start, the prompt is skipped.
                    if(context == null) break;
                    UpdateInlandDialog dialog = new UpdateInlandDialog(context);
                    // show comes before setForceUpdate because the dialog's views exist only once
                    // show has run onCreate.
                    dialog.show();
                    if (message.arg1 == 1) {
                        dialog.setForceUpdate(true);
                    }else {
                        dialog.setForceUpdate(false);
                    }
                    ReportService.reportEvent("version_update_show_page");
                    break;
                case 200:
                    // Uses the context carried in the message, not the stored field.
                    DownloadProgressDialog download=new DownloadProgressDialog((Context) message.obj);
                    download.show();
                    break;
                default: break;
            }
        }
    };

    public void start(UpdateCallback cb, Context context) {
    	this.context = context;
    	if(context!=null) {
    		SharedPreferences sp=context.getSharedPreferences("global_config", Context.MODE_PRIVATE);
    		// "firstcheck" defaults to true, and checkVersion sets it to false. Only on that first
    		// pass does the parser run; afterwards only an empty callback is set.
    		if(sp.getBoolean("firstcheck", true)) {
    			UpdateConfigParser.getInstance().execute();
    		}
    		else {
    			UpdateConfigParser.getInstance().setCallback(new CmsResultCallback() {
    				@Override
    				public void onResult(CmsResult result) {
    				}
    			});
    		}
    	}
    }

    /**
     * Feeds a built-in config through parseConfig and prints any JSONException.
     */
    private void applyDefaultConfig() {
        try {
            String json = "{\n" +
                    "    \t\"name\": \"version_update\",\n" +
                    "    \t\"enable\": true,\n" +
                    "    \t\"datas\": {\n" +
                    "    \t\t\"version\": \"1.3.0\",\n" +
                    "    \t\t\"isforce\": false,\n" +
                    "    \t\t\"show_interval\": 24,\n" +
                    "    \t\t\"show_count\": 5,\n" +
                    "    \t\t\"update_content\": \"1.修改部分bug.\\n2.增加新的功能.\",\n" +
                    "    \t\t\"apk_url\": \"https://dwz.cn/2BnHnwrX\"\n" +
                    "    \t}\n" +
                    "    }";
            parseConfig(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseConfig(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // A missing key makes these getters throw JSONException to the caller. A disabled config
        // stores nothing and skips the version check.
        boolean isEnable = root.getBoolean("enable");
        if(isEnable) {
            JSONObject datas = root.getJSONObject("datas");
            if(datas != null) {
                String version = datas.getString("version");
                String apkUrl = datas.getString("apk_url");
                boolean isforce = datas.getBoolean("isforce");
                int showInterval = datas.getInt("show_interval");
                int showCount = datas.getInt("show_count");
                String content = datas.getString("update_content");
                // These keys are read elsewhere: the APK URL by DownloadProgressDialog, the count
                // and interval by showUpdateIfNeeded, and the content by UpdateInlandDialog.
                AppPreferences.getInstance().putString("cms_apk_version",version);
                AppPreferences.getInstance().putString("cms_apk_url", apkUrl);
                AppPreferences.getInstance().putInt("update_show_count", showCount);
                AppPreferences.getInstance().putInt("update_show_interval", showInterval);
                AppPreferences.getInstance().putString("cms_update_show_content", content);
                checkVersion(isforce); //更新配置后比较版本号，如有新版本就更新显示
            }
        }
    }


    public void checkVersion(boolean isforce){
    	if(context!=null) {
    		SharedPreferences sharedPreferences=context.getSharedPreferences("global_config", Context.MODE_PRIVATE);
    		// On the first check the URL is shortened here, and the flag is then committed as
    		// false, so later start calls skip the parser.
    		boolean firstCheck=sharedPreferences.getBoolean("firstcheck", true);
    		if(firstCheck) {
    			shortenUrl();
    		}
    		sharedPreferences.edit().putBoolean("firstcheck", false).commit();
    	}

        // A version name that is not dot-separated digits makes the Version constructor throw
        // IllegalArgumentException, and this method does not catch it.
        String localVersion = ClientUtils.getVersionName(BaseApplication.getInstance());
        String netVersion = AppPreferences.getInstance().readString("cms_apk_version");
        if (!TextUtils.isEmpty(netVersion)) {
            Version local = new Version(localVersion);
            Version net = new Version(netVersion);
            // Example: local 1.2.9 and stored 1.3.0 compare equal at 1, then 3 beats 2, giving 1,
            // so the prompt is considered. Equal or older stored versions do nothing.
            if (net.compareVersion(local) == 1) {
                showUpdateIfNeeded(isforce);
                shortenUrl();
            }
        }
    }


    private void shortenUrl(){
        final String longUrl = AppPreferences.getInstance().readString("cms_apk_url");
        if(TextUtils.isEmpty(longUrl)){
            LogUtils.debug("DwzUtils","long Url is null can't get shortUrl");
            return;
        }
        DwzUtils.getInstance().shortenUrl(longUrl, new DwzUtils.ShortUrlCallback() {
            @Override
            public void onSuccess(String shortUrl) {
                LogUtils.debug("DwzUtils","shortUrl is == " + shortUrl);
                // An empty short URL falls back to the long one.
                if(!TextUtils.isEmpty(shortUrl)) {
                    AppPreferences.getInstance().putString("update_short_url",shortUrl);
                }else {
                    AppPreferences.getInstance().putString("update_short_url",longUrl);
                }
                // The application, not the stored context: the check also runs from CmsRegistry.init,
                // before any activity has called start.
                SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences("inlandViewShareData", Context.MODE_PRIVATE);
                String shortUrl1 = AppPreferences.getInstance().readString("update_short_url");
                preferences.edit().putString("shortUrl",shortUrl1).commit();
            }

            @Override
            public void onError(String err) {
                LogUtils.debug("DwzUtils","get Shorturl fail err == " + err);
                // On error only AppPreferences gets the long URL; the "inlandViewShareData" entry
                // is left unchanged.
                AppPreferences.getInstance().putString("update_short_url",longUrl);
            }
        });
    }

    public void showUpdateIfNeeded(boolean isforce) {
        // Forced updates skip the interval and count limits.
        if (isforce == true) {
            UpdateManager.getInstance().postShowDialog(isforce);
            return;
        }
        //非强制更新
        int interval = AppPreferences.getInstance().getInt("update_show_interval", 24); //默认24h, 单位：小时
        int showCount = AppPreferences.getInstance().getInt("update_show_count",5); //默认5次
        int hasShowCount = AppPreferences.getInstance().getInt("update_has_show_count",0);
        long lastTime = AppPreferences.getInstance().getLong("update_last_show_time",0);
        long currentTime = System.currentTimeMillis();
        // Example: with interval 24 the threshold is 86,400,000 ms, so the prompt needs more than
        // a day since the last show and fewer shows than showCount. The 1000L makes the product a
        // long, so large intervals do not overflow int.
        if (currentTime - lastTime > (interval * 1000L * 60 * 60) && hasShowCount < showCount) {
            UpdateManager.getInstance().postShowDialog(isforce);
        }
    }

    /**
     * arg1 carries the force flag to handler case 100: 1 for forced, 0 for optional.
     */
    public void postShowDialog(boolean isforce) {
		Message message = new Message();
		message.what = 100;
		if (isforce == true) {
            message.arg1 = 1;
        }else {
		    message.arg1 = 0;
        }
		handler.sendMessage(message);
	}

    /**
     * The context travels in obj for handler case 200, separate from the stored field.
     */
    public void postDownloadDialog(Context context) {
        Message message = new Message();
        message.what = 200;
        message.obj = context;
        handler.sendMessage(message);
    }

    public void showDownloadDialog(Context context) {
        UpdateManager.getInstance().postDownloadDialog(context);
    }



}
