/*
 * Reads and writes rows of oauth_user_session, keyed by a string id. getBean(ResultSet) maps each
 * row to a UserSession for the inherited query helpers. Writes of either kind drop the signature
 * field first, so signature is never written to this table, and getBean never reads it back.
 */
package com.zalsabex.oauth2.dao;

import com.zalsabex.dbc.Dao;
import com.zalsabex.dbc.Insert;
import com.zalsabex.dbc.Update;
import com.zalsabex.oauth2.domain.UserSession;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * UserSession数据访问对象
 */
public class UserSessionDao extends Dao<UserSession, String> {

    /** 构造函数 */
    public UserSessionDao() {
    }

    /** 构造函数 */
    public UserSessionDao(Connection connection) {
        super(connection);
    }

    /**
     * 根据ID获取UserSession对象
     */
    public UserSession getById(String id) {
        String sql = "select * from oauth_user_session where id=?";
        return getBean(sql, new Object[] { id });
    }

    /**
     * 插入方法
     */
    public int create(UserSession userSession) {
        Insert insert = new Insert("oauth_user_session", userSession, true);
        // Removing signature keeps it out of the generated column list for this insert.
        insert.remove("signature");
        // No generated key is requested here, and the object's id is left as it was.
        int count = insert.execute(getConnection(), false);
        return count;
    }

    /**
     * 更新方法
     */
    public int update(UserSession userSession) {
        Update update = new Update("oauth_user_session", userSession, false);
        // signature is also dropped from full-object updates.
        update.remove("signature");
        update.where("id", "=", userSession.getId());
        return update.execute(getConnection());
    }

    /**
     * 更新方法
     */
    public int update(String id, Map<String, Object> map) {
        Update update = new Update("oauth_user_session", map, true);
        // Removed even when the caller's map holds a signature entry.
        update.remove("signature");
        update.where("id", "=", id);
        return update.execute(getConnection());
    }

    /**
     * 删除方法
     */
    public int delete(String id) {
        // A null id returns 0 and runs no delete.
        if (id != null) {
            return update("delete from oauth_user_session where id=?", new Object[] { id });
        } else {
            return 0;
        }
    }

    /**
     * 获取对象
     */
    @Override
    public UserSession getBean(ResultSet rs) throws SQLException {
        UserSession e = new UserSession();
        e.setId(rs.getString("id"));
        e.setAppId(rs.getLong("app_id"));
        e.setUserId(rs.getLong("user_id"));
        e.setUserName(rs.getString("user_name"));
        e.setNickName(rs.getString("nick_name"));
        e.setClientId(rs.getString("client_id"));
        e.setRemoteIp(rs.getString("remote_ip"));
        e.setLastAccessTime(rs.getTimestamp("last_access_time"));
        // Here expires is read as a timestamp, not as seconds as in oauth_access_token.
        e.setExpires(rs.getTimestamp("expires"));
        e.setCreateTime(rs.getTimestamp("create_time"));
        e.setUpdateTime(rs.getTimestamp("update_time"));
        return e;
    }
}
