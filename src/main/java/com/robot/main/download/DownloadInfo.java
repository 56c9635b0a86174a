/*
 * Holds one download's id, DownloadManager status code and progress as a mutable value, and
 * renders them as a single line for logging. toString maps the status code to a readable word
 * through describeStatus.
 */
package com.robot.main.download;

import android.app.DownloadManager;

public class DownloadInfo {
    private long downloadId;
    /** The current download status @see DownloadManager*/
    private int status;
    private float progress;

    public DownloadInfo(){
    }

    public DownloadInfo(long downloadId, int status, float progress){
        this.downloadId = downloadId;
        this.status = status;
        this.progress = progress;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(float progress){
        this.progress = progress;
    }

    public float getProgress(){
        return this.progress;
    }

    @Override
    public String toString(){
        // Example: id 5, STATUS_RUNNING and progress 42.5 give " downloadId:5 status:RUNNING
        // progress:42.5", with a leading space.
        StringBuilder info = new StringBuilder();
        info.append(" downloadId:");
        info.append(downloadId);
        info.append(" status:");
        info.append(describeStatus(status));
        info.append(" progress:");
        info.append(progress);
        return info.toString();
    }

    /**
     * Maps a DownloadManager STATUS_ constant to its name. Any other value, including the 0 that
     * the no-argument constructor leaves, yields "unknown".
     */
    private String describeStatus(int status){
        String description = "unknown";
        switch(status){
            case DownloadManager.STATUS_FAILED:
                description = "FAILED";
                break;
            case DownloadManager.STATUS_PAUSED:
                description = "PAUSED";
                break;
            case DownloadManager.STATUS_PENDING:
                description = "PENDING";
                break;
            case DownloadManager.STATUS_RUNNING:
                description = "RUNNING";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                description = "SUCCESSFUL";
                break;
        }
        return description;
    }
}
