package com.robot.main.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceIdUtilTest {

    @Test
    public void verifyCodeIsTheHexMd5OfTokenAndTime() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceIdUtil.encode("abc"));
        // The server checks vc = md5(tk + ts) over UTF-8.
        assertEquals(DeviceIdUtil.encode("令牌1700000000000"), DeviceIdUtil.getVerifyCode("令牌", "1700000000000"));
    }
}
