/*
 * Fixed-size pool that hands out objects put back by release. It starts empty, so acquire returns
 * null until something is released.
 */
package com.robot.main.util;

/**
 * Default object pool
 */
public class ObjectPool<T> {

  protected Object[] items;

  /**
   * 构造器
   * @param size 大小
   */
  public ObjectPool(int size) {
    items = new Object[size];
  }

  /**
   * 获取对应的对象，如果对象不足， 返回null
   * @return 对象
   */
  @SuppressWarnings("unchecked")
  public T acquire() {
    try {
      synchronized (items) {
        for (int i = 0, count = items.length; i < count; ++i){
          if (null != items[i]) {
            Object item = items[i];
            items[i] = null;
            return (T) item;
          }
        }
        return null;
      }
    }catch (Exception e) {
      return null;
    }
  }

  /**
   * 释放对象
   * @param item 对象
   */
  public void release(T item) {
    try{
      synchronized (items) {
        // The item goes into the first empty slot; when every slot is full, it is dropped.
        for (int i = 0, count = items.length; i < count; ++i)
          if (null == items[i]) {
            items[i] = item;
            break;
          }
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * 销毁对象池
   */
  public void destroy() {
    if (null != items)
      synchronized (items) {
        // After this, acquire and release fail on the null array and fall into their catch blocks,
        // and acquire returns null.
        items = null;
      }
  }
}
