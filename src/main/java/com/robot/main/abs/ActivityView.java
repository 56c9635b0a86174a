package com.robot.main.abs;

import android.app.Activity;
import android.content.Context;

/**
 * View的一般就是界面展示的类，如Activity, Fragment, Dialog, PopupWindow or UI Widget等展示的View都可实现ActivityView接口
 */
public interface ActivityView<T> {

    /**
     * 返回当前的context;
     */
    Context getContext();

    /**
     * @return 关联的activity
     */
    Activity attach();

    /**
     * 渲染业务用的数据到UI
     *
     * @param data 业务数据
     */
    void render(T data);

}
