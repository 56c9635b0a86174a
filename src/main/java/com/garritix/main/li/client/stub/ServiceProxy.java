/*
 * Runs as a started-only service stub. It reads the clone's target from the start intent, takes
 * its slot from the running subclass's name, and records itself with RobServiceManager under that
 * slot, package and user. onDestroy removes the record, so the record lives exactly as long as the
 * service instance does. Binding yields no binder, and the fifty subclasses P0 to P49 share this
 * body and differ only in name.
 */
package com.garritix.main.li.client.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garritix.main.li.client.hook.intent.ProxyIntents;
import com.garritix.main.li.server.robservice.am.RobServiceManager;

/**
 * Stand-in for the clone runtime's service stub (ServiceProxy$P<N>, process ":p<N>"). The real
 * engine runs the clone's service code here; this one takes the clone's intent and user from the
 * extras ProxyIntents.buildServiceIntent writes, marks the clone's process running and stays
 * until the clone is stopped.
 */
public class ServiceProxy extends Service {

    /**
     * Either attaches this stub or stops it. Both paths return START_NOT_STICKY, so the system
     * never restarts the stub with a null intent after its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a start without the target extras gives a null target, which is handled
        // by the stop branch below rather than dereferenced.
        ProxyIntents.TargetInfo target = intent != null ? ProxyIntents.parseTarget(intent) : null;
        // The slot comes from this object's runtime class name, so the subclass that was started
        // (for example P7 rather than P3) decides it, not the intent; a negative result means the
        // name carries no slot.
        int slot = ProxyIntents.parseServiceIndex(getClass().getName());
        if (target == null || slot < 0) {
            // stopSelf(startId) stops the service only if this was its latest start, so a later
            // valid start that already arrived is not cut off.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The service instance itself is passed as the component, which is the same object detach
        // receives in onDestroy, letting the manager match the two calls.
        RobServiceManager.get().attach(slot, target.component.getPackageName(), target.vuid, this);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered, so a bindService call aimed at the stub connects to nothing; only
        // started use is supported.
        return null;
    }

    @Override
    public void onDestroy() {
        // Detaching before super.onDestroy drops the record while the instance is still alive, so
        // RobServiceManager never keeps a stub that has been destroyed.
        RobServiceManager.get().detach(this);
        super.onDestroy();
    }

    /**
     * P0 to P49 are empty so that each has its own class name, which is what parseServiceIndex
     * reads the slot from.
     */
    public static class P0 extends ServiceProxy {
    }

    public static class P1 extends ServiceProxy {
    }

    public static class P2 extends ServiceProxy {
    }

    public static class P3 extends ServiceProxy {
    }

    public static class P4 extends ServiceProxy {
    }

    public static class P5 extends ServiceProxy {
    }

    public static class P6 extends ServiceProxy {
    }

    public static class P7 extends ServiceProxy {
    }

    public static class P8 extends ServiceProxy {
    }

    public static class P9 extends ServiceProxy {
    }

    public static class P10 extends ServiceProxy {
    }

    public static class P11 extends ServiceProxy {
    }

    public static class P12 extends ServiceProxy {
    }

    public static class P13 extends ServiceProxy {
    }

    public static class P14 extends ServiceProxy {
    }

    public static class P15 extends ServiceProxy {
    }

    public static class P16 extends ServiceProxy {
    }

    public static class P17 extends ServiceProxy {
    }

    public static class P18 extends ServiceProxy {
    }

    public static class P19 extends ServiceProxy {
    }

    public static class P20 extends ServiceProxy {
    }

    public static class P21 extends ServiceProxy {
    }

    public static class P22 extends ServiceProxy {
    }

    public static class P23 extends ServiceProxy {
    }

    public static class P24 extends ServiceProxy {
    }

    public static class P25 extends ServiceProxy {
    }

    public static class P26 extends ServiceProxy {
    }

    public static class P27 extends ServiceProxy {
    }

    public static class P28 extends ServiceProxy {
    }

    public static class P29 extends ServiceProxy {
    }

    public static class P30 extends ServiceProxy {
    }

    public static class P31 extends ServiceProxy {
    }

    public static class P32 extends ServiceProxy {
    }

    public static class P33 extends ServiceProxy {
    }

    public static class P34 extends ServiceProxy {
    }

    public static class P35 extends ServiceProxy {
    }

    public static class P36 extends ServiceProxy {
    }

    public static class P37 extends ServiceProxy {
    }

    public static class P38 extends ServiceProxy {
    }

    public static class P39 extends ServiceProxy {
    }

    public static class P40 extends ServiceProxy {
    }

    public static class P41 extends ServiceProxy {
    }

    public static class P42 extends ServiceProxy {
    }

    public static class P43 extends ServiceProxy {
    }

    public static class P44 extends ServiceProxy {
    }

    public static class P45 extends ServiceProxy {
    }

    public static class P46 extends ServiceProxy {
    }

    public static class P47 extends ServiceProxy {
    }

    public static class P48 extends ServiceProxy {
    }

    public static class P49 extends ServiceProxy {
    }
}
