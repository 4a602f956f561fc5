package com.zalsabex.oauth2.authd;

import java.util.Map;

/**
 * 用户信息管理器
 */
public interface UserInfoManager {

    /**
     * 获取用户信息
     */
    public Map<String, Object> getUserInfo(Long id, Map<String, Object> info);
}
