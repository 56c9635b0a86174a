/*
 * Value key for a posted notification made of user id, package, notification id and tag, used by
 * NotificationService to look up its records; TextUtils.equals makes two null strings equal.
 */
package com.garritix.main.li.server.robservice.notification;

import android.text.TextUtils;

/**
 *@ClassName NotificationKey
 *@Description 用来描述一个Notification的关键信息
 **/
class NotificationKey {
    /**
     * 当前用户ID
     */
    public int userId;
    /**
     * 当前Notification所依附的包名
     */
    public String packageName;
    /**
     * 当前NotificationId
     */
    public int notificationId;
    /**
     * 当前Notification的tag
     */
    public String tag;

    public NotificationKey(int userId, String packageName, int notificationId, String tag) {
        this.userId = userId;
        this.packageName = packageName;
        this.notificationId = notificationId;
        this.tag = tag;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof NotificationKey) {
            NotificationKey ni = (NotificationKey) other;
            return this.userId == ni.userId
                    && this.notificationId == ni.notificationId
                    && TextUtils.equals(this.packageName, ni.packageName)
                    && TextUtils.equals(this.tag, ni.tag);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Sums the parts, with null strings adding 0, which agrees with equals. The fields are
        // public and mutable, so changing one after the key is stored in a HashMap makes the entry
        // unreachable.
        int hash = this.userId + this.notificationId;
        if (this.packageName != null) {
            hash += this.packageName.hashCode();
        }

        if (this.tag != null) {
            hash += this.tag.hashCode();
        }

        return hash;
    }
}
