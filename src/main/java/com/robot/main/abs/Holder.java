package com.robot.main.abs;

/** 对象持有者 */
public class Holder<T> {

    /** 一个可变的、外部可直接指定的对象， 一般用作返回值的封装 */
    public T value;


}
