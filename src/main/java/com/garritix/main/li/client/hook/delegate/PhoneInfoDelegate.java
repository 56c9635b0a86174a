package com.garritix.main.li.client.hook.delegate;

/**
 * Device-identity values a clone is shown (LibPhoneInfoProxy exposes it to the app).
 */
public interface PhoneInfoDelegate {
}
