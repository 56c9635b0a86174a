/*
 * Wraps Android runtime permission checks and requests for a caller that must be an Activity.
 * Checks go through hasPermission and getDeniedPermissions. The check methods report to a
 * PermissionCallback as granted, denied or rationale, and they choose between the last two with
 * shouldShowRequestPermissionRationale. The request methods only open the system dialog; its
 * answer comes back through the Activity's onRequestPermissionsResult, where handleRequestResult
 * turns it into the same callbacks. openAppSettings and showPermissionDialog send the user to the
 * app's settings screen.
 */
package com.robot.main.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

  public static String readStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE;

  public static String writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

  public static boolean hasPermission(Context context, String permission){
    return ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Returns the ungranted permissions in input order; an empty result means all of them are
   * granted.
   */
  public static List<String> getDeniedPermissions(Context context, String[] permissions){
    List<String> deniedPermissions = new ArrayList<>();
    for(int i=0; i<permissions.length; i++){
      if(!hasPermission(context,permissions[i])){
        deniedPermissions.add(permissions[i]);
      }
    }
    return deniedPermissions;
  }


  /**
   * context must be an Activity; any other Context throws ClassCastException at the cast.
   */
  public static void requestPermission(Context context, String permission, int code){
    ActivityCompat.requestPermissions((Activity)context,new String[]{permission},code);
  }

  /**
   * The raw List must hold only Strings, or toArray throws ArrayStoreException.
   */
  public static void requestPermissions(Context context, List deniedPermissions, int code){
    requestPermissions(context,(String[])deniedPermissions.toArray(new String[deniedPermissions.size()]),code);
  }

  public static void requestPermissions(Context context, String[] permissions, int code){
    ActivityCompat.requestPermissions((Activity)context,permissions,code);
  }

  /**
   * 非首次拒绝授权时
   */
  public static boolean shouldShowRationale(Context context, String permission){
    // Android returns false both before the first request and after the user chose not to be asked
    // again, so a false result alone does not tell these two cases apart.
    return ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,permission);
  }

  public static void requestPermissionIfNeeded(Context context, String permission, int code){
    if(!hasPermission(context,permission)){
      requestPermission(context,permission,code);
    }
  }

  public static void requestPermissionsIfNeeded(Context context, String[] permissions, int code) {
    List<String> deniedPermissions = getDeniedPermissions(context, permissions);
    if(deniedPermissions.size() > 0){
      requestPermissions(context,deniedPermissions,code);
    }
  }

  public static void checkPermission(Context context, String permission, PermissionCallback callback){
    if(hasPermission(context,permission)){
      callback.onGranted();
    }else{
      if(shouldShowRationale(context,permission)){
        callback.onShowRationale(permission);
      }else{
        callback.onDenied(permission);
      }
    }
  }

  /**
   * Reports onShowRationale if at least one denied permission has a rationale, and onDenied
   * otherwise. Either way, only the denied permissions are passed.
   */
  public static void checkPermissions(Context context, String[] permissions,
                                      PermissionCallback callback) {
    List<String> deniedPermissions = getDeniedPermissions(context, permissions);
    if(deniedPermissions.size() == 0){
      callback.onGranted();
    }else{
      boolean isFirstTime = true;
      for(int i=0; i<deniedPermissions.size(); i++){
        if(shouldShowRationale(context,deniedPermissions.get(i))){
          isFirstTime = false;
          break;
        }
      }
      // first ask or sometimes request or always ask
      String[] deniedArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
      if(isFirstTime){
        callback.onDenied(deniedArray);
      }else{
        callback.onShowRationale(deniedArray);
      }
    }
  }

  /**
   * The callback fires only when the permission is already held. After a request, the result
   * arrives through onRequestPermissionsResult instead.
   */
  public static void requestPermission(Context context,String permission, int code,
                                       GrantedCallback callback) {
    if(hasPermission(context,permission)){
      callback.onGranted();
    }else{
      requestPermission(context,permission,code);
    }
  }

  public static void requestPermissions(Context context, String[] permissions, int code,
                                        GrantedCallback callback){
    List<String> deniedPermissions =getDeniedPermissions(context,permissions);
    if(deniedPermissions.size()==0){
      callback.onGranted();
    }else{
      requestPermissions(context,deniedPermissions,code);
    }
  }

  /**
   * Reads only the first result, so it suits single-permission requests. An empty array, as after
   * a cancelled request, counts as not granted.
   */
  public static boolean isGranted(int[] grantedResults){
    return grantedResults.length > 0 && grantedResults[0] == PackageManager.PERMISSION_GRANTED;
  }

  public static void handleRequestResult(Context context, String permission, int[] grantedResults,
                                         PermissionCallback callback){
    if(isGranted(grantedResults)){
      callback.onGranted();
    }else{
      if(shouldShowRationale(context,permission)){
        callback.onShowRationale(permission);
      }else{
        callback.onDenied(permission);
      }
    }
  }

  /**
   * Uses the opposite test to checkPermissions: onDenied if any denied permission lacks a
   * rationale, otherwise onShowRationale, and it passes the full permissions array, not only the
   * denied ones. Example: two denied permissions, one with a rationale and one without, give
   * onDenied here but onShowRationale in checkPermissions.
   */
  public static void checkPermissionsRationale(Context context, String[] permissions,
                                               PermissionCallback callback){
    // 1. whether get the all list of denied permissions for checking these is first ask or rationale.
    List<String> deniedPermissions = getDeniedPermissions(context,permissions);
    if(deniedPermissions.size() == 0){
      callback.onGranted();
    }else{
      boolean isFirstTime = false;
      for(int i=0; i<deniedPermissions.size(); i++){
        if(!shouldShowRationale(context,deniedPermissions.get(i))){
          isFirstTime = true;
          break;
        }
      }
      // first ask or sometimes request or always ask
      if(isFirstTime){
        callback.onDenied(permissions);
      }else{
        callback.onShowRationale(permissions);
      }
    }
  }

  /**
   * 通过应用设置手动去授权权限
   * @param context 上下文
   */
  public static void openAppSettings(Context context) {
    Intent intent = new Intent();
    // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the settings screen.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Every SDK level is either at least GINGERBREAD or at most FROYO, so one of the two branches
    // always sets the intent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.fromParts("package", context.getPackageName(), null));
    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
      intent.setAction(Intent.ACTION_VIEW);
      intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
      intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
    }
    context.startActivity(intent);
  }

  public static void showPermissionDialog(Context context,String permission) {

    final DialogUtils dialogUtils = DialogUtils.getInstance();
    // The listener is set on the shared DialogUtils instance after showNotifyDialog returns. On
    // confirm, it opens the app settings and dismisses this dialog.
    final Dialog dialog = dialogUtils.showNotifyDialog(context,permission,"","前往");
    dialogUtils.setListener(new DialogCallback() {
      @Override
      public void onConfirm() {
        openAppSettings(context);
        dialog.dismiss();
      }
    });
  }


  /**
   * onDenied and onShowRationale take varargs, so single-permission and multi-permission checks
   * can share one callback.
   */
  public interface PermissionCallback {
    /**
     * permission granted
     */
    void onGranted();

    /**
     * permission denied
     */
    void onDenied(String... permissions);

    /**
     * show rational. user can let permission granted
     */
    void onShowRationale(String... permissions);
  }

  public interface GrantedCallback {
    /**
     * permission granted
     */
    void onGranted();
  }


}
