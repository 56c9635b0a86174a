/*
 * Keeps download requests per user, saves them to a parcel-encoded data file, and turns
 * DOWNLOAD_COMPLETE broadcasts into intents aimed at the component each request named. start()
 * builds the service and publishes it through currentInstance. It then loads the saved file and
 * drops requests whose ids the system download provider no longer lists; that order matters
 * because the pruning works on the loaded lists. setRequest and the pruning schedule a delayed
 * save on the main looper, and saveConfig writes the layout that loadConfig reads back.
 * requestsByUser is the shared state and is guarded by its own monitor; listeners have a separate
 * lock.
 */
package com.garritix.main.li.server.robservice.download;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.location.interfaces.LocDownloadManager;
import com.garritix.main.li.os.AppPaths;
import com.garritix.main.li.parcel.LocDownloadRequest;
import com.garritix.main.li.parcel.LocUserInfo;
import com.garritix.main.li.server.robservice.am.RobServiceManager;
import com.garritix.main.li.server.robservice.pm.UserManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 *@ClassName DownloadManagerService
 *@Description 下载管理服务
 */
public class DownloadManagerService extends LocDownloadManager.LocDownloadManagerStub {
    /**
     * 日志标签
     */
    String TAG = "RobDownloadManagerService";
    /**
     * 当前存储实例
     * 使用AtomicReference原子性包装对象确保线程安全以及原子性更新
     */
    private static final AtomicReference<DownloadManagerService> currentInstance = new AtomicReference<>();
    /**
     * 保存配置消息
     */
    private static final int MSG_SAVE_CONFIG = 1;
    /**
     * 配置文件名称
     */
    private static final String CONFIG_FILE_NAME = ".downloadconfig";
    /**
     * 配置文件版本号
     */
    private static final int CONFIG_VERSION = 1;
    /**
     * 修订版本
     */
    private volatile int revision = 1;
    /**
     * 用于线程安全访问实例
     */
    private static volatile DownloadManagerService instance;
    /**
     * 远程服务处理器
     */
    private RobServiceManager service;
    /**
     * 主线程handler，用于延迟保存配置
     */
    private Handler handler;

    /**
     * 用来处理handler消息
     */
    private Handler.Callback messageCallback = new Handler.Callback() {

        // Runs on the main looper, where scheduleSave queues MSG_SAVE_CONFIG, so the file write
        // happens off the binder threads that call setRequest. Returning false lets the Handler go
        // on to its own handleMessage, which a plain Handler leaves empty.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SAVE_CONFIG) {
                saveConfig();
            }

            return false;
        }
    };

    /**
     * 下载监听器列表
     */
    private List<DownloadListener> listeners = new ArrayList<>();
    /**
     * 按用户存放的下载请求
     */
    private final SparseArray<List<LocDownloadRequest>> requestsByUser = new SparseArray<>();

    /**
     * 私有构造方法，构造单例模式
     * @param service 远程服务处理器
     */
    private DownloadManagerService(RobServiceManager service) {
        this.service = service;

        // Binding to the main looper instead of the current thread's looper lets the service be
        // built on a thread without a looper, and puts every delayed save on one thread.
        this.handler = new Handler(Looper.getMainLooper(), this.messageCallback);
    }

    /**
     * 启动服务
     */
    public static void start() {
        // Each call builds a new instance and replaces the one getCurrent returns; it does not go
        // through getInstance, whose instance field stays separate. loadConfig must run before
        // syncWithDownloads, which only trims what was loaded.
        DownloadManagerService service = new DownloadManagerService(RobServiceManager.get());
        currentInstance.set(service);
        service.loadConfig();
        service.syncWithDownloads();
    }


    /**
     * 获取当前单例
     * @return 当前的下载管理类
     */
    public static DownloadManagerService getCurrent() {
        return currentInstance.get();
    }

    /**
     * Double-checked locking: the volatile field lets readers skip the lock once it is set, and
     * the second null check under the lock stops two threads from both constructing. An instance
     * made here has not loaded the config file.
     */
    protected static DownloadManagerService getInstance(RobServiceManager service) {
        if (instance == null) {
            synchronized(DownloadManagerService.class) {
                if (instance == null) {
                    instance = new DownloadManagerService(service);
                }
            }
        }

        return instance;
    }

    /**
     * 包装Binder，使调用以服务自身的身份转发
     * @param binder 原Binder对象
     * @return 目标Binder
     */
    @Override
    public IBinder transformBinder(IBinder binder) {
        // Transactions on the returned binder run under this process's calling identity (see
        // CallingIdentityBinder).
        return new CallingIdentityBinder(binder);
    }

    /**
     * 处理下载完成
     * @param userId 用户id
     * @param intent 下载完成意图
     * @param caller 接收广播的组件
     * @return 要投递的意图，不投递时为null
     */
    @Override
    public Intent resolveIntent(int userId, Intent intent, ComponentName caller) {
        // 记录日志
        LibLog.d(TAG, " ok, I know download complete  %s ", caller.getPackageName());
        //处理广播，若是下载完成，通知下载完成
        if (TextUtils.equals("android.intent.action.DOWNLOAD_COMPLETE", intent.getAction())) {
            // A missing extra yields -1, which fails the check below, so the broadcast is returned
            // unchanged. Any id of 0 or more is looked up only in this user's list, and the first
            // match wins.
            long downloadId = intent.getLongExtra("extra_download_id", -1L);
            LocDownloadRequest req = null;
            if (downloadId > -1) {
                synchronized(this.requestsByUser) {
                    List<LocDownloadRequest> requests = this.requestsByUser.get(userId);
                    if (requests != null) {
                        //遍历下载请求
                        Iterator iterator = requests.iterator();
                        //查询id相同的
                        while(iterator.hasNext()) {
                            LocDownloadRequest item = (LocDownloadRequest)iterator.next();
                            if (item.id == downloadId) {
                                req = item;
                                break;
                            }
                        }
                    }
                }
                //若是匹配失败
                if (req == null) {
                    // No request of this user carries the id, so null is returned and the
                    // broadcast is not delivered to this receiver.
                    LibLog.d("download complete interceptDownloadComplete null not find %s", caller.getClassName());
                    //不处理
                    return null;
                }

                //通知监听器下载已移除
                this.dispatchDownloadRemoved(downloadId);
                //检查包名是否符合
                if (!TextUtils.isEmpty(req.notificationPkg)) {
                    // Listeners have already been told the download was removed, so they hear it
                    // even when the checks below drop the broadcast. A request with a package name
                    // limits delivery to that package; any other receiver gets null.
                    if (!TextUtils.equals(req.notificationPkg, caller.getPackageName())) {
                        LibLog.d("download complete interceptDownloadComplete null pkg not equal %s", caller.getClassName());
                        return null;
                    }
                    //检查类名是否符合
                    if (!TextUtils.isEmpty(req.notificationClass)) {
                        if (!TextUtils.equals(req.notificationClass, caller.getClassName())) {
                            LibLog.d(TAG, "download complete interceptDownloadComplete null notifyclass not equal %s", caller.getClassName());
                            return null;
                        }
                        //构建意图，包括，包名，类名，附加信息
                        intent = new Intent("android.intent.action.DOWNLOAD_COMPLETED");
                        intent.setClassName(req.notificationPkg, req.notificationClass);
                        if (req.notificationextras != null) {
                            intent.putExtra("notificationextras", req.notificationextras);
                        }
                        intent.setData(ContentUris.withAppendedId(Uri.parse("content://downloads/my_downloads"), req.id));
                        LibLog.d(TAG, "download complete build new intent %s", caller.getClassName());
                    }
                }
            }
        }

        // The original intent comes back for other actions, negative ids, an empty
        // notificationPkg, or a matching package with an empty notificationClass; otherwise this
        // is the rebuilt intent.
        return intent;
    }

    @Override
    public void cancelRequest(String apk) {
    }

    /**
     * 获取下载请求
     * @param userId 用户id
     * @param notificationClass 通知的类
     * @return 下载请求
     */
    @Override
    public LocDownloadRequest getRequest(int userId, String notificationClass) {
        // Scans in insertion order and returns the first request whose notificationClass equals
        // the argument. The result is null when the user has no list, the argument is null, or
        // nothing matches.
        synchronized(this.requestsByUser) {
            //获取下载请求集合
            List<LocDownloadRequest> requests = this.requestsByUser.get(userId);
            //若不为空则根据指定的类来获取下载请求
            if (requests != null && notificationClass != null) {
                Iterator iterator = requests.iterator();

                while(iterator.hasNext()) {
                    LocDownloadRequest item = (LocDownloadRequest)iterator.next();
                    if (notificationClass.equals(item.notificationClass)) {
                        return item;
                    }
                }
            }

            return null;
        }
    }

    /**
     * 下载请求
     * @param userId 用户id
     * @param request 下载的请求内容
     */
    @Override
    public void setRequest(int userId, LocDownloadRequest request) {
        // The revision rises inside the same lock as the add, so fillRequests never sees the new
        // revision without the new request. Requests are appended with no check for an existing
        // id, so the same request sent twice is stored twice.
        synchronized(this.requestsByUser) {
            //修订版本增加
            ++this.revision;
            //获取当前用户下载集合
            List<LocDownloadRequest> requests = this.requestsByUser.get(userId);
            //若不存在则新建集合
            if (requests == null) {
                requests = new ArrayList();
                this.requestsByUser.put(userId, requests);
            }
            //存储下载的请求
            requests.add(request);
        }
        //打印日志
        LibLog.d(TAG, "DownloadManager enqueue id=%d pkg=%s npkg=%s ncls=%s nextr=%s", request.id, request.packageName, request.notificationPkg, request.notificationClass, request.notificationextras);
        //延迟保存配置
        this.scheduleSave(false);
    }

    /**
     * 填充刷新请求
     * @param userId 用户id
     * @param lastRevision 调用方已知的修订版本
     * @param outRequests 输出的下载请求列表
     * @return 当前修订版本
     */
    @Override
    public int fillRequests(int userId, int lastRevision, List<LocDownloadRequest> outRequests) {
        // One revision counter covers all users. Example: with revision 4, a caller passing 3 gets
        // the user's whole list appended to outRequests and 4 back, while a caller passing 4 gets
        // nothing added. outRequests is appended to, not cleared, and within this class only
        // setRequest raises the revision.
        synchronized(this.requestsByUser) {
            if (this.revision > lastRevision && outRequests != null) {
                List<LocDownloadRequest> requests = this.requestsByUser.get(userId);
                if (requests != null) {
                    outRequests.addAll(requests);
                }
            }

            return this.revision;
        }
    }

    /**
     * 安排保存配置
     * @param immediate 是否立即保存
     */
    private void scheduleSave(boolean immediate) {
        // Removing the pending message first makes this a debounce. Each call restarts the timer,
        // so the write happens 5000 ms after the last change, or as soon as the main looper
        // reaches it when immediate is true.
        this.handler.removeMessages(MSG_SAVE_CONFIG);
        this.handler.sendEmptyMessageDelayed(MSG_SAVE_CONFIG, immediate ? 0L : 5000L);
    }

    /**
     * 添加下载监听
     * @param listener 下载监听器
     */
    public void addListener(DownloadListener listener) {
        // Null is ignored, and a listener already registered (by equals) is not added twice.
        if (listener != null) {
            synchronized(this.listeners) {
                if (!this.listeners.contains(listener)) {
                    this.listeners.add(listener);
                }

            }
        }
    }

    /**
     * 移除下载监听
     * @param listener 下载监听器
     */
    public void removeListener(DownloadListener listener) {
        if (listener != null) {
            synchronized (this.listeners) {
                this.listeners.remove(listener);
            }
        }
    }

    /**
     * 下载的监听事件
     * @param eventId 事件ID
     * @param downloadId 下载ID
     * @param pkg 包名
     * @param cls 类名
     */
    public void dispatchDownloadEvent(int eventId, long downloadId, String pkg, String cls) {
        // Callbacks run while the listeners lock is held, so other threads calling addListener or
        // removeListener wait until dispatch ends. A callback that adds or removes a listener on
        // the same thread re-enters the lock and changes the list under the running iterator,
        // which throws ConcurrentModificationException.
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                DownloadListener listener = (DownloadListener)iterator.next();
                listener.onDownloadEvent(eventId, downloadId, pkg, cls);
            }

        }
    }

    /**
     * 通知监听器多个下载已移除
     * @param downloadIds 下载ID列表
     */
    public void dispatchDownloadsRemoved(long... downloadIds) {
        // Same locking as dispatchDownloadEvent; every listener receives the same array instance.
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                DownloadListener listener = (DownloadListener)iterator.next();
                listener.onDownloadsRemoved(downloadIds);
            }

        }
    }

    /**
     * 通知监听器下载已移除
     * @param downloadId 下载ID
     */
    public void dispatchDownloadRemoved(long downloadId) {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                DownloadListener listener = (DownloadListener)iterator.next();
                listener.onDownloadRemoved(downloadId);
            }

        }
    }

    /**
     * 同步下载列表
     */
    private void syncWithDownloads() {
        // Request ids are compared with the provider's _id column. A null cursor changes nothing,
        // and an empty result clears every user's requests; otherwise each request whose id is
        // missing is dropped. Example: provider ids {5, 7} and user 0 holding 5 and 6 leaves only
        // 5 and schedules a save.
        boolean needSchedule = false;
        ContentResolver cr = ClientApplication.get().getContext().getContentResolver();
        //查询下载id
        Cursor cursor = cr.query(Uri.parse("content://downloads/my_downloads"), new String[]{"_id"}, null, null, null);
        if (cursor != null) {
            //若下载条目不为空
            if (cursor.getCount() > 0) {
                //记录所有downloadId
                Set<Long> allDownloadIds = new HashSet();

                while(cursor.moveToNext()) {
                    allDownloadIds.add(cursor.getLong(0));
                }
                //下载管理类上锁
                synchronized (this.requestsByUser) {
                    //遍历下载列表
                    int size = this.requestsByUser.size();

                    // A user whose requests are all removed keeps an empty list, which saveConfig
                    // still writes with a count of 0.
                    for(int x = 0; x < size; ++x) {
                        List<LocDownloadRequest> requests = requestsByUser.valueAt(x);
                        if (requests != null) {
                            Iterator iterator = requests.iterator();
                            //判断是否存在下载ID记录,若不存在则移除
                            while(iterator.hasNext()) {
                                LocDownloadRequest request = (LocDownloadRequest)iterator.next();
                                if (!allDownloadIds.contains(request.id)) {
                                    iterator.remove();
                                    needSchedule = true;
                                }
                            }
                        }
                    }
                }
            } else {
                //清空所有下载列表
                int size = this.requestsByUser.size();
                synchronized (this.requestsByUser) {
                    this.requestsByUser.clear();
                }
                // A save is scheduled only if something was there to clear.
                if (size > 0) {
                    needSchedule = true;
                }
            }
            //关闭游标
            cursor.close();
        }

        if (needSchedule) {
            //延迟保存配置
            scheduleSave(false);
        }

    }

    /**
     * 加载配置
     */
    private void loadConfig() {
        //清空集合
        this.requestsByUser.clear();

        //获取配置文件
        File fileSave = AppPaths.getDataFile(CONFIG_FILE_NAME);
        // requestsByUser was cleared just above, so each early return below (no file, short read,
        // newer version) leaves no requests loaded. An exception inside the user loop keeps the
        // users already put.
        LibLog.d(TAG, "package config file %s", fileSave.getAbsolutePath());
        //如果不存在配置文件,则退出
        if (!fileSave.exists()) {
            LibLog.d(TAG, "DOWNLOAD_CONFIG file not found");
            return;
        } else {
            //进行解包
            Parcel p = Parcel.obtain();
            try {
                //读取文件到内存
                // The whole file is read in one call. A short read aborts the load and leaves
                // requestsByUser empty.
                byte[] buffer = new byte[(int)fileSave.length()];
                int bytesRead;
                try (FileInputStream fis = new FileInputStream(fileSave)) {
                    bytesRead = fis.read(buffer);
                }
                if (bytesRead != buffer.length) {
                    LibLog.e(TAG, "failed to read DOWNLOAD_CONFIG config");
                    return;
                }
                //解码数据
                p.unmarshall(buffer, 0, buffer.length);
                // unmarshall leaves the position at the end of the data; without this reset the
                // first readInt would start past it.
                p.setDataPosition(0);
                //读取并校验版本
                int configRevision = p.readInt();
                // Version 1 is the only layout this code writes. A higher number is refused, and a
                // lower one is read with the same layout and then rewritten.
                if (configRevision > 1) {
                    LibLog.w(TAG, "unsupported DOWNLOAD_CONFIG version : %d", configRevision);
                    return;
                }

                //记录是否需要保存文件
                boolean needsSave = false;
                if (configRevision < 1) {
                    needsSave = true;
                }
                //用户数
                int userCount = p.readInt();
                //用户信息集合
                List<LocUserInfo> users = UserManagerService.get().getUsers(false);
                synchronized (this.requestsByUser) {
                    //遍历用户
                    for(int u = 0; u < userCount; ++u) {
                        //用户ID
                        int userId = p.readInt();

                        //验证用户是否存在
                        boolean userExist = false;
                        // Users are matched against UserManagerService's list; requests of an
                        // unlisted user are still read below.
                        Iterator iterator = users.iterator();
                        while(iterator.hasNext()) {
                            LocUserInfo ui = (LocUserInfo)iterator.next();
                            if (ui.id == userId) {
                                userExist = true;
                                break;
                            }
                        }

                        //下载请求数量
                        int requestCount = p.readInt();
                        // Each LocDownloadRequest(Parcel) must read exactly what writeToParcel
                        // wrote in saveConfig, or every later user is read from the wrong offset.
                        List<LocDownloadRequest> requests = new ArrayList();

                        // Requests of users that UserManagerService no longer lists are still parsed to
                        // keep the parcel position in step. They are then discarded, and the file
                        // is rewritten without them.
                        for(int i = 0; i < requestCount; ++i) {
                            //填充下载请求
                            requests.add(new LocDownloadRequest(p));
                        }
                        //若用户存在,存储到集合中
                        if (userExist) {
                            // A user id that appears twice in the file keeps the later list.
                            this.requestsByUser.put(userId, requests);
                        } else {
                            //标识需要保存文件
                            needsSave = true;
                        }
                    }

                    // saveConfig takes the monitor this thread already holds, so the rewrite runs
                    // synchronously here rather than through the handler.
                    if (needsSave) {
                        //保存文件
                        saveConfig();
                    }
                }
            } catch (Exception e) {
                // Any failure, including a malformed parcel, is logged and swallowed, and start
                // still goes on to syncWithDownloads.
                LibLog.e(TAG, "failed to load user package config");
                e.printStackTrace();
            } finally {
                // The parcel goes back to the pool on every path, including the early returns
                // inside the try.
                p.recycle();
            }

        }
    }

    /**
     * 保存配置文件
     */
    private void saveConfig() {
        // The lock spans both serialising and the file write, so no setRequest or pruning can
        // change a list mid-save, and their callers wait while the file is written. Layout:
        // version, user count, then for each user its id, its request count and each request. For
        // example, user 0 with two requests writes 1, 1, 0, 2, then both requests.
        synchronized(this.requestsByUser) {
            byte[] buffer = null;
            Parcel p = Parcel.obtain();

            try {
                //写入版本号
                p.writeInt(CONFIG_VERSION);
                //写入集合Size
                int userCount = this.requestsByUser.size();
                p.writeInt(userCount);
                //遍历集合进行存储
                for(int u = 0; u < userCount; ++u) {
                    p.writeInt(this.requestsByUser.keyAt(u));
                    List<LocDownloadRequest> requests = this.requestsByUser.valueAt(u);
                    p.writeInt(requests.size());

                    for(int i = 0; i < requests.size(); ++i) {
                        requests.get(i).writeToParcel(p, 0);
                    }
                }

                // If writeToParcel throws, the finally still recycles the parcel, and the
                // exception leaves saveConfig before the file is opened.
                buffer = p.marshall();
            } finally {
                p.recycle();
            }

            //将数据存储到配置文件中
            File f = AppPaths.getDataFile(CONFIG_FILE_NAME);

            try {
                // Opening the stream truncates the old file first, so an IOException during the
                // write leaves the file incomplete.
                try (FileOutputStream fos = new FileOutputStream(f)) {
                    fos.write(buffer);
                }
            } catch (IOException e) {
                LibLog.e(TAG, "failed to save user package config");
                e.printStackTrace();
            }
        }
    }
    /**
     * 下载监听接口
     */
    public interface DownloadListener {
        /**
         * 监听下载事件
         * @param type 类型
         * @param downloadId 下载ID
         * @param packageName 包名
         * @param notificationClass 类名
         */
        void onDownloadEvent(int type, long downloadId, String packageName, String notificationClass);

        /**
         * 监听移除单个下载任务
         * @param downloadId 下载ID
         */
        void onDownloadRemoved(long downloadId);

        /**
         * 监听移除多个下载任务
         * @param downloadIds 下载ID列表
         */
        void onDownloadsRemoved(long... downloadIds);
    }

    /**
     * No-op implementations of every DownloadListener callback, so a subclass overrides only the
     * events it needs.
     */
    public static class DownloadListenerAdapter implements DownloadListener {
        public DownloadListenerAdapter() {
        }

        @Override
        public void onDownloadEvent(int type, long downloadId, String packageName, String notificationClass) {
        }

        @Override
        public void onDownloadRemoved(long downloadId) {
        }

        @Override
        public void onDownloadsRemoved(long... downloadIds) {
        }

    }

    /**
     * 以服务自身身份转发调用的Binder
     */
    private static class CallingIdentityBinder extends Binder {
        private IBinder mRemote;

        public CallingIdentityBinder(IBinder remote) {
            this.mRemote = remote;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Clearing the identity makes code reached through mRemote.transact on this thread see
            // this process's uid and pid as the caller. The token restores the original caller in
            // finally, even when transact throws.
            long token = Binder.clearCallingIdentity();

            boolean handled;
            try {
                //转发到原Binder
                handled = this.mRemote.transact(code, data, reply, flags);
            } finally {
                //恢复调用者身份
                Binder.restoreCallingIdentity(token);
            }

            return handled;
        }

        @Override
        public String getInterfaceDescriptor() {
            // Same identity swap; a RemoteException, such as one from a dead remote, yields null
            // instead of propagating.
            long token = Binder.clearCallingIdentity();

            String descriptor;
            try {
                descriptor = this.mRemote.getInterfaceDescriptor();
            } catch (RemoteException e) {
                descriptor = null;
            } finally {
                Binder.restoreCallingIdentity(token);
            }

            return descriptor;
        }
    }
}
