package com.tencent.ysdk.module.user;

import java.util.List;

/**
 * 关系链查询结果
 */
public class UserRelationRet {
    /**
     * Elements are untyped, and the list stays null until something sets it.
     */
    public List<Object> persons;
}
