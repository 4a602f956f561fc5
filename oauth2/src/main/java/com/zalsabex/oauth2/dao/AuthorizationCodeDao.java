/*
 * Reads and writes rows of oauth_authorization_code, mapping each row to an AuthorizationCode in
 * getBean(ResultSet) for the inherited query helpers. Codes are found by numeric id or by code
 * string and can be deleted by either. create copies the generated id onto the passed object.
 * clear treats codes older than five minutes as expired and removes them in batches of up to 100.
 */
package com.zalsabex.oauth2.dao;

import com.zalsabex.dbc.Dao;
import com.zalsabex.dbc.Insert;
import com.zalsabex.dbc.Update;
import com.zalsabex.oauth2.domain.AuthorizationCode;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * AuthorizationCode数据访问对象
 */
public class AuthorizationCodeDao extends Dao<AuthorizationCode, Long> {

    /** 构造函数 */
    public AuthorizationCodeDao() {
    }

    /** 构造函数 */
    public AuthorizationCodeDao(Connection connection) {
        super(connection);
    }

    /**
     * 根据ID获取AuthorizationCode对象
     */
    public AuthorizationCode getById(Long id) {
        String sql = "select * from oauth_authorization_code where id = ?";
        return getBean(sql, new Object[] { id });
    }

    /**
     * 根据authCode获取AuthorizationCode对象
     */
    public AuthorizationCode getByAuthCode(String authCode) {
        String sql = "select * from oauth_authorization_code where authorization_code = ?";
        return getBean(sql, new Object[] { authCode });
    }

    /**
     * 插入方法
     */
    public int create(AuthorizationCode e) {
        Insert insert = new Insert("oauth_authorization_code", e, true);
        int count = insert.execute(getConnection(), true);
        // The insert asked for generated keys, so the caller's object receives the new row id.
        e.setId(insert.getGeneratedKey());
        return count;
    }

    /**
     * 更新方法
     */
    public int update(AuthorizationCode e) {
        Update update = new Update("oauth_authorization_code", e, false);
        update.where("id", "=", e.getId());
        return update.execute(getConnection());
    }

    /**
     * 更新方法
     */
    public int update(Long id, Map<String, Object> map) {
        Update update = new Update("oauth_authorization_code", map, true);
        update.where("id", "=", id);
        return update.execute(getConnection());
    }

    /**
     * 清空过期的AuthorizationCode
     */
    public int clear(int maxRows) {
        int count = 0;
        do {
            // 5 * 60 * 1000 ms is five minutes, so the cutoff is now minus 300000 ms and any code
            // whose create_time is older qualifies; the cutoff moves forward on each pass.
            Date time = new Date(System.currentTimeMillis() - 5 * 60 * 1000L);
            String sql = "select id from oauth_authorization_code where create_time < ? limit ?, ?";
            // The offset stays 0 because each batch is deleted before the next select, so the same
            // query keeps returning fresh rows until none are left.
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
            String sql2 = "delete from oauth_authorization_code where id = ?";
            batch(sql2, values);
            count += values.length;
        } while (count < maxRows);
        return count;
    }

    /**
     * 删除方法
     */
    public int delete(Long id) {
        // Non-positive ids return 0 and touch no rows.
        if (id > 0) {
            return update("delete from oauth_authorization_code where id = ?", new Object[] { id });
        } else {
            return 0;
        }
    }

    /**
     * 删除方法
     */
    public int delete(String authCode) {
        // A null code returns 0 instead of running a delete that matches nothing.
        if (authCode != null) {
            return update("delete from oauth_authorization_code where authorization_code = ?", new Object[] { authCode });
        } else {
            return 0;
        }
    }

    /**
     * 获取对象
     */
    @Override
    public AuthorizationCode getBean(ResultSet rs) throws SQLException {
        AuthorizationCode e = new AuthorizationCode();
        e.setId(rs.getLong("id"));
        e.setClientId(rs.getString("client_id"));
        e.setUserId(rs.getLong("user_id"));
        e.setSessionId(rs.getString("session_id"));
        e.setAuthorizationCode(rs.getString("authorization_code"));
        e.setCreateTime(rs.getTimestamp("create_time"));
        e.setUpdateTime(rs.getTimestamp("update_time"));
        return e;
    }
}
