/*
 * Callback with one no-argument method each for the success and the failure of an update.
 */
package com.robot.main.update;

public interface UpdateCallback {

    void onSuccess();

    void onFailure();

}
