/*
 * Lists the clients a user signed in to within one session. The query joins oauth_login_client
 * rows for that user and session to oauth_client on client_id, and getBean(ResultSet) maps each
 * joined row to an OAuthClient.
 */
package com.zalsabex.oauth2.dao;

import com.zalsabex.dbc.Dao;
import com.zalsabex.oauth2.domain.OAuthClient;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 用户登录的oauth客户端列表数据访问对象
 */
public class UserLoginClientDao extends Dao<OAuthClient, Long> {

    /** 构造函数 */
    public UserLoginClientDao() {
    }

    /** 构造函数 */
    public UserLoginClientDao(Connection connection) {
        super(connection);
    }

    /**
     * 查询用户登录的第三方客户端列表
     */
    public List<OAuthClient> getListByUserId(long userId, String sessionId) {
        String sql = "select a.* from oauth_login_client x left join oauth_client a on (x.client_id = a.client_id)"
            + " where x.user_id = ?     and x.session_id = ? limit 64";
        return getList(sql, new Object[] { userId, sessionId });
    }

    /**
     * 获取对象
     */
    @Override
    public OAuthClient getBean(ResultSet rs) throws SQLException {
        // Only columns from oauth_client are read; unlike OAuthClientDao, client_domain is not
        // copied.
        OAuthClient e = new OAuthClient();
        e.setId(rs.getLong("id"));
        e.setClientId(rs.getString("client_id"));
        e.setClientName(rs.getString("client_name"));
        e.setDescription(rs.getString("description"));
        e.setClientSecret(rs.getString("client_secret"));
        e.setTrusted(rs.getInt("trusted"));
        e.setLogoutUrl(rs.getString("logout_url"));
        e.setCreateTime(rs.getTimestamp("create_time"));
        e.setUpdateTime(rs.getTimestamp("update_time"));
        return e;
    }
}
