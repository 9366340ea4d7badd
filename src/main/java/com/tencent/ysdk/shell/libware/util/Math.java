package com.tencent.ysdk.shell.libware.util;

import java.util.Random;

public class Math {
    private static final Random RANDOM = new Random();

    /**
     * 返回 [min, max] 内的随机数（含两端）
     */
    public static int getRandNumByLimit(int min, int max) {
        if (max <= min) {
            return min;
        }
        // The +1 makes max inclusive: 3..5 gives 3 + nextInt(3). When max <= min, min is returned.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
