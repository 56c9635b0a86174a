package com.robot.ui.inf;

import com.garritix.main.li.client.hook.delegate.PhoneInfoDelegate;

/*
 * @Describe  手机信息
 */
public interface LibPhoneInfoProxy extends PhoneInfoDelegate {
}
