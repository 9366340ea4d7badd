package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CloudGameRequestHelperTest {

    @Test
    public void hashTokenValueIsDjb2OverDigitsLess48() {
        assertEquals(177532, CloudGameRequestHelper.getHashTokenValue(7));
        // 177526 * 33 + (2 - 48)
        assertEquals(5858312, CloudGameRequestHelper.getHashTokenValue(12));
        assertEquals(5381, CloudGameRequestHelper.getHashTokenValue(0));
        assertEquals(5381, CloudGameRequestHelper.getHashTokenValue(-5));
    }
}
