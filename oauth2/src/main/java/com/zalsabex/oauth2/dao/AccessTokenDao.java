/*
 * Reads and writes rows of oauth_access_token. getBean(ResultSet) below maps one row to an
 * AccessToken, and the inherited query helpers use it to build results. Tokens are looked up by
 * numeric id or by token string. create copies the database-generated id back onto the passed
 * object, and clear removes expired tokens in batches.
 */
package com.zalsabex.oauth2.dao;

import com.zalsabex.dbc.Dao;
import com.zalsabex.dbc.Insert;
import com.zalsabex.dbc.Update;
import com.zalsabex.oauth2.domain.AccessToken;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * AccessToken数据访问对象
 */
public class AccessTokenDao extends Dao<AccessToken, Long> {

    /** 构造函数 */
    public AccessTokenDao() {
    }

    /** 构造函数 */
    public AccessTokenDao(Connection connection) {
        super(connection);
    }

    /**
     * 根据ID获取AccessToken对象
     */
    public AccessToken getById(Long id) {
        String sql = "select * from oauth_access_token where id = ?";
        return getBean(sql, new Object[] { id });
    }

    /**
     * 根据accessToken获取AccessToken对象
     */
    public AccessToken getByAccessToken(String accessToken) {
        String sql = "select * from oauth_access_token where access_token = ?";
        return getBean(sql, new Object[] { accessToken });
    }

    /**
     * 插入方法
     */
    public int create(AccessToken accessToken) {
        Insert insert = new Insert("oauth_access_token", accessToken, true);
        int count = insert.execute(getConnection(), true);
        // The insert asked for generated keys, so the new row id is copied onto the caller's
        // object, which update and delete then need.
        accessToken.setId(insert.getGeneratedKey());
        return count;
    }

    /**
     * 更新方法
     */
    public int update(AccessToken accessToken) {
        Update update = new Update("oauth_access_token", accessToken, false);
        update.where("id", "=", accessToken.getId());
        return update.execute(getConnection());
    }

    /**
     * 更新方法
     */
    public int update(Long id, Map<String, Object> map) {
        Update update = new Update("oauth_access_token", map, true);
        update.where("id", "=", id);
        return update.execute(getConnection());
    }

    /**
     * 清空过期的AccessToken
     */
    public int clear(int maxRows) {
        int count = 0;
        do {
            // Expiry is compared with the current Unix time in seconds, so expires holds an
            // absolute time in seconds; it is recomputed on each pass.
            long time = System.currentTimeMillis() / 1000L;
            String sql = "select id from oauth_access_token where expires < ? limit ?, ?";
            // The offset stays 0 because each batch is deleted before the next select, so handled
            // rows drop out; each pass takes at most 100 ids.
            List<Long> list = getLongValues(sql, new Object[] { time, 0, 100 }, 100);
            if (list == null || list.isEmpty()) {
                break;
            }
            int size = list.size();
            Object[][] values = new Object[size][];
            for (int i = 0; i < size; i++) {
                Long id = list.get(i);
                values[i] = new Object[] { id };
            }
            String sql2 = "delete from oauth_access_token where id = ?";
            batch(sql2, values);
            count += values.length;
        } while (count < maxRows);
        return count;
    }

    /**
     * 删除方法
     */
    public int delete(Long id) {
        // Non-positive ids return 0 without issuing a delete.
        if (id > 0) {
            return update("delete from oauth_access_token where id = ?", new Object[] { id });
        } else {
            return 0;
        }
    }

    /**
     * 获取对象
     */
    @Override
    public AccessToken getBean(ResultSet rs) throws SQLException {
        AccessToken e = new AccessToken();
        e.setId(rs.getLong("id"));
        e.setClientId(rs.getString("client_id"));
        e.setUserId(rs.getLong("user_id"));
        e.setSessionId(rs.getString("session_id"));
        e.setAccessToken(rs.getString("access_token"));
        e.setRefreshToken(rs.getString("refresh_token"));
        e.setTokenType(rs.getString("token_type"));
        e.setExpires(rs.getLong("expires"));
        e.setScope(rs.getString("scope"));
        e.setCreateTime(rs.getTimestamp("create_time"));
        e.setUpdateTime(rs.getTimestamp("update_time"));
        return e;
    }
}
