/*
 * Unchecked exception that carries a reflection failure as its cause.
 */
package com.robot.main.abs.reflect;

/**
 * 表示反射方法时能够曝出的内部异常
 */
public class ReflectException extends RuntimeException {
    private static final long serialVersionUID = 663038727503637969L;

    public ReflectException(Throwable e) {
        super(e);
    }

}
