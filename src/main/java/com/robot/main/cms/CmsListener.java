package com.robot.main.cms;

/**
 * Receives the raw payload with its parsed result, or an error message.
 */
public interface CmsListener {

    public void onParsed(String data, CmsResult result);

    public void onError(String errorMsg);
}
