package com.robot.main.abs;

/**
 * Presenter的概念类似于Controller. 一般将其理解为控制类，External input (例如button被点击) 或者
 * Internal inputs(例如定时回调的等)发生时，具体执行的业务逻辑
 */
public interface Presenter {

    /**
     * Lifecycle hooks with no arguments; what each one does is left to the implementing class.
     */
    void attach();

    void detach();

}
