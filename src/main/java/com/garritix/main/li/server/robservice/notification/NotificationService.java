/*
 * Tracks notifications that apps post through the RobNotificationManagerService stub, and shows
 * those posted with a caller component through the system NotificationManager. records maps each
 * NotificationKey to a LocNotificationRecord holding the id and tag used with the system; owners
 * maps that id to the user, component and binder of each poster. postNotification fills both maps,
 * and queryNotification and removeAutoCancelled drop single records. The cancel methods remove
 * owner lists and records together and cancel each record's system notification. Every method
 * takes the two locks one after the other and never holds both at once.
 */
package com.garritix.main.li.server.robservice.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.RequiresApi;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.location.interfaces.RobNotificationManagerService;
import com.garritix.main.li.parcel.LocNotificationRecord;
import com.garritix.main.li.server.robservice.am.RobServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 远程通知服务
 */
public class NotificationService extends RobNotificationManagerService.Stub {
    private static final AtomicReference<NotificationService> current = new AtomicReference();
    private RobServiceManager service;
    private Context context;
    /**
     * 通知管理类
     */
    private NotificationManager notificationManager;
    /**
     * 应用通知与系统通知记录的映射关系,key是由userId/PackageName/NotificationId/tag组成
     */
    private Map<NotificationKey, LocNotificationRecord> records;
    /**
     * key是通知id，value是owner集合
     */
    private SparseArray<ArrayList<NotificationOwner>> owners;
    /**
     * 下一个自增通知id
     */
    private int nextId;

    /**
     * Each call replaces the instance getCurrent returns; records of an earlier instance are not
     * carried over.
     */
    public static void start() {
        NotificationService service = new NotificationService(RobServiceManager.get());
        current.set(service);
    }

    public static NotificationService getCurrent() {
        return current.get();
    }

    /**
     * nextId starts at 0, so the first untagged notification gets id 1.
     */
    public NotificationService(RobServiceManager service) {
        this.service = service;
        this.context = ClientApplication.get().getContext();
        this.notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.records = new HashMap();
        this.owners = new SparseArray();
        this.nextId = 0;
    }

    @Override
    @RequiresApi(api = 18)
    public LocNotificationRecord findNotificationRecord(int id, String tag, String packageName) {
        // Matches on the id and tag the record was posted under, plus the key's package. It
        // returns a fresh record with the app's own id and tag, mapping a system-side notification
        // back to what the app used; HashMap order decides which match comes first.
        synchronized(this.records) {
            if (this.records != null && this.records.size() > 0) {
                Iterator iterator = this.records.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry<NotificationKey, LocNotificationRecord> e = (Map.Entry)iterator.next();
                    if (e.getValue().id == id && TextUtils.equals(e.getValue().tag, tag) && TextUtils.equals(e.getKey().packageName, packageName)) {
                        return new LocNotificationRecord(e.getKey().notificationId, e.getKey().tag);
                    }
                }
            }

            return null;
        }
    }

    /**
     * 处理post的通知
     * @param userId 用户ID
     * @param pkg 包名
     * @param id 通知ID
     * @param tag tag标签
     * @param notification 通知内容
     * @param caller 发出通知的组件，可为null
     * @param callerBinder 调用方Binder
     * @return 对应的通知记录
     */
    @Override
    public LocNotificationRecord postNotification(int userId, String pkg, int id, String tag, Notification notification, ComponentName caller, IBinder callerBinder) {
        //通过用户ID/包名/通知ID/tag构建NotificationKey
        NotificationKey key = new NotificationKey(userId, pkg, id, tag);
        // A key posted again reuses its first record. A new untagged one gets the next counter
        // value instead of the app's id, so two packages posting untagged id 1 become 1 and 2. A
        // tagged one keeps the app id with a tag from buildTag, e.g. package com.example.app, tag
        // t, id 5 gives 0_com.example.app_t_5.
        LocNotificationRecord record;
        //存储通知记录锁
        synchronized(this.records) {
            //获取已有的通知记录
            record = this.records.get(key);
            //若本地不存在通知则记录下
            if (record == null) {
                //若tag为null则使用自增ID
                if (tag == null) {
                    record = new LocNotificationRecord(++this.nextId, tag);
                } else {
                    //若tag不为空则构建tag
                    record = new LocNotificationRecord(id, buildTag(pkg, tag, id));
                }

                this.records.put(key, record);
            }
        }

        //如果通知不为空
        if (notification != null) {
            //owner所有者集合
            List ownerList;
            //判断是否有调用组件
            if (caller == null) {
                //无调用组件时仅追加到已有的owner列表
                synchronized(this.owners) {
                    // Without a caller, the owner (with a null component) is added only to a list
                    // that already exists for this id. The notification is then not posted and its
                    // flags stay as given.
                    int index = this.owners.indexOfKey(record.id);
                    //owner所有者集合是否存在,如果存在
                    if (index >= 0) {
                        ownerList = this.owners.valueAt(index);
                        //添加到列表中
                        ownerList.add(new NotificationOwner(userId, caller, callerBinder));
                    }
                }
            } else {
                //有调用组件的通知
                synchronized(this.owners) {
                    // With a caller, the list is created on first use; the nested synchronized
                    // block re-enters the monitor already held.
                    int index = this.owners.indexOfKey(record.id);
                    if (index >= 0) {
                        ownerList = this.owners.valueAt(index);
                        ownerList.add(new NotificationOwner(userId, caller, callerBinder));
                    } else {
                        ownerList = new ArrayList();
                        ownerList.add(new NotificationOwner(userId, caller, callerBinder));
                        synchronized(this.owners) {
                            this.owners.put(record.id, (ArrayList)ownerList);
                        }
                    }
                }

                //设为常驻和前台服务通知，并取消自动取消
                notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE;
                notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
            }

            try {
                // Net result for a caller: FLAG_ONGOING_EVENT set, and FLAG_AUTO_CANCEL and
                // FLAG_FOREGROUND_SERVICE cleared on the passed Notification object. That object
                // is then posted under record.tag and record.id.
                if (caller != null) {
                    //去掉前台服务标志，保留常驻标志
                    notification.flags &= ~Notification.FLAG_FOREGROUND_SERVICE;
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;
                    this.notificationManager.notify(record.tag, record.id, notification);
                }

                // The notification is stored even when it was not posted, so removeAutoCancelled
                // can read its flags later. If notify throws, this line is skipped and the
                // exception is only printed.
                record.notification = notification;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return record;
    }

    /**
     * 通过用户ID/包名/通知ID/tag查询并移除通知记录
     * @param userId 用户ID
     * @param pkg 包名
     * @param id 通知ID
     * @param tag tag标签
     * @return 通知记录，仍有owner时为null
     */
    @Override
    public LocNotificationRecord queryNotification(int userId, String pkg, int id, String tag) {
        // Tagged records are always removed and returned. An untagged one is kept, and null
        // returned, while an owner list exists for its id; null also means the key has no record.
        NotificationKey key = new NotificationKey(userId, pkg, id, tag);
        LocNotificationRecord record;
        synchronized(this.records) {
            record = this.records.get(key);
        }
        //存在通知
        if (record != null) {
            //若是tag为null
            boolean isOwner = false;
            if (tag == null) {
                synchronized(this.owners) {
                    isOwner = this.owners.indexOfKey(record.id) >= 0;
                }
            }
            //通知仍有owner时不移除
            if (isOwner) {
                return null;
            } else {
                synchronized(this.records) {
                    this.records.remove(key);
                }
                return record;
            }
        } else {
            return record;
        }
    }

    /**
     * 设置指定Pkg通知是否可用
     * @param userId 用户ID
     * @param pkg 包名
     * @param enabled 通知是否可用
     */
    @Override
    public void setNotificationEnabled(int userId, String pkg, boolean enabled) {
        // true cancels every record of the package for this user, along with the owner lists its
        // components appear in; false cancels only the package's records that have no owner list.
        if (enabled) {
            this.cancelForPackage(userId, pkg);
        } else {
            //关闭非活动pkg通知
            this.cancelInactiveForPackage(userId, pkg);
        }
    }

    /**
     * 取消指定包名的通知
     * @param userId 用户ID
     * @param pkg 包名
     */
    private void cancelForPackage(int userId, String pkg) {
        int i;
        synchronized(this.owners) {
            // A list is dropped whole once one owner of this user has a component in pkg, even
            // when other owners share it. After removeAt(i), --i makes the loop revisit index i,
            // which now holds the next entry. With keys [1, 2, 3] and key 2 removed, key 3 moves
            // to index 1 and is still checked.
            for(i = 0; i < this.owners.size(); ++i) {
                ArrayList<NotificationOwner> ownerList = this.owners.valueAt(i);
                if (ownerList != null && ownerList.size() > 0) {
                    Iterator iterator = ownerList.iterator();

                    while(iterator.hasNext()) {
                        NotificationOwner owner = (NotificationOwner)iterator.next();
                        if (owner.userId == userId && owner.component != null && TextUtils.equals(pkg, owner.component.getPackageName())) {
                            //属于该包的owner集合整体移除
                            this.owners.removeAt(i);
                            --i;
                            break;
                        }
                    }
                }
            }
        }
        synchronized(this.records) {
            // Entries are removed through the iterator so the HashMap can change mid-walk without
            // ConcurrentModificationException; each one is cancelled under its posted tag and id.
            Iterator it = this.records.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<NotificationKey, LocNotificationRecord> e = (Map.Entry)it.next();
                NotificationKey key = e.getKey();
                LocNotificationRecord record = e.getValue();

                if (userId == key.userId && TextUtils.equals(pkg, key.packageName)) {
                    this.notificationManager.cancel(record.tag, record.id);
                    it.remove();
                }
            }

        }
    }

    /**
     * 取消指定包名的但不是活跃的通知
     * @param userId 用户id
     * @param pkg 包名
     */
    private void cancelInactiveForPackage(int userId, String pkg) {
        //记录有owner的通知id
        Set<Integer> activeIds = new HashSet();

        //收集owner列表中的通知id
        synchronized(this.owners) {
            // The set of owned ids is a snapshot; an owner list added after this lock is released
            // does not protect its record below.
            for(int i = 0; i < this.owners.size(); ++i) {
                activeIds.add(this.owners.keyAt(i));
            }
        }

        //清理非活跃的记录
        synchronized(this.records) {
            Iterator it = this.records.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<NotificationKey, LocNotificationRecord> e = (Map.Entry)it.next();
                NotificationKey key = e.getKey();
                LocNotificationRecord record = e.getValue();

                //userId与包名匹配且通知没有owner
                if (userId == key.userId
                        && TextUtils.equals(pkg, key.packageName)
                        && !activeIds.contains(record.id)) {
                    this.notificationManager.cancel(record.tag, record.id);
                    it.remove();
                }
            }

        }
    }

    /**
     * 查找指定组件的通知，enabled为true时取消并移除
     * @param userId 用户ID
     * @param component 对应的Component
     * @param enabled 是否可用
     */
    @Override
    public void setListenerEnabled(int userId, ComponentName component, boolean enabled) {
        // notificationId first serves as a found flag, set to 1 on a match, and is then replaced
        // by the matched list's key before the outer loop breaks. index stays below 0 when no
        // owner of this user has the component.
        int index = -1;
        int notificationId;
        int i;
        synchronized(this.owners) {
            notificationId = -1;

            for(i = 0; i < this.owners.size(); ++i) {
                List<NotificationOwner> ownerList = this.owners.valueAt(i);
                Iterator iterator = ownerList.iterator();

                while(iterator.hasNext()) {
                    NotificationOwner owner = (NotificationOwner)iterator.next();
                    if (owner.userId == userId && owner.component != null && owner.component.equals(component)) {
                        notificationId = 1;
                        index = i;
                        break;
                    }
                }

                if (notificationId == 1) {
                    notificationId = this.owners.keyAt(i);
                    break;
                }
            }

            if (index < 0) {
                return;
            }
        }

        NotificationKey remove = null;
        String tag = null;
        synchronized(this.records) {
            Iterator<Map.Entry<NotificationKey, LocNotificationRecord>> iterator = this.records.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<NotificationKey, LocNotificationRecord> entry = iterator.next();
                // The record is found by its posted id alone, across all users and packages,
                // taking the first match in HashMap order.
                if (entry.getValue().id == notificationId) {
                    remove = entry.getKey();
                    tag = entry.getValue().tag;
                    break;
                }
            }
        }

        // Only the first owner list containing the component is handled. When enabled is false,
        // nothing is changed. The owner list is removed by its notification id, as the index may
        // have moved since the lock was released.
        if (remove != null && enabled) {
            this.notificationManager.cancel(tag, notificationId);
            synchronized(this.records) {
                this.records.remove(remove);
            }
            synchronized(this.owners) {
                this.owners.remove(notificationId);
            }
        }

    }

    /**
     * 根据Binder取消Notification
     * @param binder 原始Binder对象
     */
    public void cancelForBinder(IBinder binder) {
        // Owners are matched by binder reference (==), not equals. Each owned list is removed
        // whole and its key collected, with the same --i step as cancelForPackage.
        Set<Integer> removeNotificationSet = new HashSet();
        synchronized(this.owners) {
            int i;
            for(i = 0; i < this.owners.size(); ++i) {
                List<NotificationOwner> ownerList = this.owners.valueAt(i);
                if (ownerList != null && ownerList.size() > 0) {
                    Iterator iterator = ownerList.iterator();
                    while(iterator.hasNext()) {
                        NotificationOwner owner = (NotificationOwner)iterator.next();
                        if (owner.binder == binder) {
                            removeNotificationSet.add(this.owners.keyAt(i));
                            this.owners.removeAt(i);
                            --i;
                            break;
                        }
                    }
                }
            }
        }

        synchronized(this.records) {
            Iterator it = this.records.entrySet().iterator();
            // The walk stops once every collected id has been matched. Set.remove returns true
            // only once per id, so one record per id is cancelled; e.g. ids {4, 9} end the walk as
            // soon as both records are found.
            while(it.hasNext() && removeNotificationSet.size() != 0) {
                Map.Entry<NotificationKey, LocNotificationRecord> e = (Map.Entry)it.next();
                LocNotificationRecord record = e.getValue();
                if (removeNotificationSet.remove(record.id)) {
                    this.notificationManager.cancel(record.tag, record.id);
                    it.remove();
                }
            }
        }

    }

    private static String buildTag(String pkg, String tag, int id) {
        // The leading field is the constant 0, e.g. ("com.example.app", "t", 5) gives
        // "0_com.example.app_t_5". postNotification calls this only with a non-null tag.
        return String.format("%d_%s_%s_%d", 0, pkg, tag, id);
    }

    /**
     * 查找通知记录，若通知带自动取消标志则移除该记录
     */
    public LocNotificationRecord removeAutoCancelled(int userId, String pkg, int id, String tag) {
        // Uses the same ownership rule as queryNotification, but the record is removed only when
        // its stored notification has FLAG_AUTO_CANCEL; it is returned either way. Notifications
        // posted with a caller had that flag cleared, so their records stay.
        NotificationKey key = new NotificationKey(userId, pkg, id, tag);
        LocNotificationRecord record;

        synchronized(this.records) {
            record = this.records.get(key);
        }

        if (record != null) {
            boolean retained = false;
            if (tag == null) {
                synchronized(this.owners) {
                    retained = this.owners.indexOfKey(record.id) >= 0;
                }
            }

            if (retained) {
                return null;
            }

            boolean isAutoCancel = record.notification != null
                    && (record.notification.flags & Notification.FLAG_AUTO_CANCEL) != 0;
            if (isAutoCancel) {
                synchronized(this.records) {
                    this.records.remove(key);
                }
            }
        }

        return record;
    }

    /**
     * One poster of a notification. Equality and hash use userId and component only, so two owners
     * that differ just in binder compare equal.
     */
    private static class NotificationOwner {
        public int userId;
        public ComponentName component;
        public IBinder binder;

        public NotificationOwner(int userId, ComponentName component) {
            this.userId = userId;
            this.component = component;
        }

        public NotificationOwner(int userId, ComponentName component, IBinder binder) {
            this.userId = userId;
            this.component = component;
            this.binder = binder;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (other != null && this.getClass() == other.getClass()) {
                NotificationOwner that = (NotificationOwner)other;
                if (this.userId != that.userId) {
                    return false;
                } else {
                    return this.component.equals(that.component);
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return this.userId * 31 + this.component.hashCode();
        }
    }
}
