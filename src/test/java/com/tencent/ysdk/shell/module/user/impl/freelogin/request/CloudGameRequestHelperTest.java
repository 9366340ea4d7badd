package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CloudGameRequestHelperTest {

    @Test
    public void hashTokenValueIsDjb2OverDigits() {
        // Digit values, not character codes, are added: 5381 * 33 + 7 = 177580.
        assertEquals(177580, CloudGameRequestHelper.getHashTokenValue(7));
        // 177574 * 33 + 2
        assertEquals(5859944, CloudGameRequestHelper.getHashTokenValue(12));
        // Zero and negative input add no digits and return the seed 5381.
        assertEquals(5381, CloudGameRequestHelper.getHashTokenValue(0));
        assertEquals(5381, CloudGameRequestHelper.getHashTokenValue(-5));
    }
}
