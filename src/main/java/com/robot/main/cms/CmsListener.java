package com.robot.main.cms;

/**
 * Receives the key of the data with its parsed result, or an error message.
 */
public interface CmsListener {

    public void onParsed(String key, CmsResult result);

    public void onError(String errorMsg);
}
