/*
 * Reads and writes rows of oauth_login_client, each linking a user id, a session id and a client
 * id. getBean(ResultSet) maps a row to a LoginClient for the inherited query helpers.
 * getByUniqueKey matches all three values at once, create copies the generated id onto the passed
 * object, and list pages through the whole table.
 */
package com.zalsabex.oauth2.dao;

import com.zalsabex.dbc.Dao;
import com.zalsabex.dbc.Insert;
import com.zalsabex.dbc.Update;
import com.zalsabex.oauth2.domain.LoginClient;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * LoginClient数据访问对象
 */
public class LoginClientDao extends Dao<LoginClient, Long> {

    /** 构造函数 */
    public LoginClientDao() {
    }

    /** 构造函数 */
    public LoginClientDao(Connection connection) {
        super(connection);
    }

    /**
     * 根据ID获取LoginClient对象
     */
    public LoginClient getById(Long id) {
        String sql = "select * from oauth_login_client where id = ?";
        return getBean(sql, new Object[] { id });
    }

    /**
     * 根据userId，sessionId，clientId获取LoginClient对象
     */
    public LoginClient getByUniqueKey(Long userId, String sessionId, String clientId) {
        // All three values must match, so the same user and client in another session is a
        // different row.
        String sql = "select * from oauth_login_client where user_id = ? and session_id = ? and client_id = ?";
        return getBean(sql, new Object[] { userId, sessionId, clientId });
    }

    /**
     * 插入方法
     */
    public int create(LoginClient e) {
        Insert insert = new Insert("oauth_login_client", e, true);
        int count = insert.execute(getConnection(), true);
        // The generated key from the insert becomes the object's id, so later update or delete
        // calls can address this row.
        e.setId(insert.getGeneratedKey());
        return count;
    }

    /**
     * 更新方法
     */
    public int update(LoginClient e) {
        Update update = new Update("oauth_login_client", e, false);
        update.where("id", "=", e.getId());
        return update.execute(getConnection());
    }

    /**
     * 更新方法
     */
    public int update(Long id, Map<String, Object> map) {
        Update update = new Update("oauth_login_client", map, true);
        update.where("id", "=", id);
        return update.execute(getConnection());
    }

    /**
     * 分页查询
     */
    public List<LoginClient> list(int pageNum, int pageSize) {
        String sql = "select * from oauth_login_client";
        // pageNum and pageSize go straight to the inherited paging form of getList, which builds
        // the row window itself; no offset is computed here.
        return getList(sql, new Object[] {}, pageNum, pageSize);
    }

    /**
     * 删除方法
     */
    public int delete(Long id) {
        // Non-positive ids return 0 without a delete.
        if (id > 0) {
            return update("delete from oauth_login_client where id=?", new Object[] { id });
        } else {
            return 0;
        }
    }

    /**
     * 获取对象
     */
    @Override
    public LoginClient getBean(ResultSet rs) throws SQLException {
        LoginClient e = new LoginClient();
        e.setId(rs.getLong("id"));
        e.setUserId(rs.getLong("user_id"));
        e.setSessionId(rs.getString("session_id"));
        e.setClientId(rs.getString("client_id"));
        e.setCreateTime(rs.getTimestamp("create_time"));
        e.setUpdateTime(rs.getTimestamp("update_time"));
        return e;
    }
}
