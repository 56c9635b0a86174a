/*
 * Declares a request that takes a result callback, can be executed and returns its result.
 */
package com.robot.main.cms;

public interface CmsRequest {

  public void setCallback(CmsResultCallback callback);

  public void execute();

  public CmsResult getResult();
}
