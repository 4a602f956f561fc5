package com.zalsabex.oauth2.authd;

import com.zalsabex.oauth2.domain.UserSession;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户Session管理器
 */
public interface SessionManager {

    /**
     * 获取用户Session对象
     */
    public UserSession getSession(HttpServletRequest request, HttpServletResponse response);

    /**
     * 用户主动登出，清除用户的Session信息以及登录的第三方客户端信息!
     */
    public void logout(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    /**
     * 用户已成功登录，在此需要创建用户Session对象
     */
    public void login(HttpServletRequest request, HttpServletResponse response, String userName) throws ServletException, IOException;
}
