/*
 * Single-method callback that receives one CmsResult.
 */
package com.robot.main.cms;

public interface CmsResultCallback {
  void onResult(CmsResult result);
}
