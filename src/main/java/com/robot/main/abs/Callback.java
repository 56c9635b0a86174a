package com.robot.main.abs;

/** 回调接口 */
public interface Callback<T> {

    /** Handler回调结果 */
    void handle(T t);
}
