/*
 * Reads and writes rows of oauth_client, the registered clients with their secret, domain, logout
 * URL and trusted flag. getBean(ResultSet) maps each row to an OAuthClient for the inherited query
 * helpers. getCount and list together support paging: getCount gives the total and list returns
 * one page. create copies the generated id onto the passed object.
 */
package com.zalsabex.oauth2.dao;

import com.zalsabex.dbc.Dao;
import com.zalsabex.dbc.Insert;
import com.zalsabex.dbc.Update;
import com.zalsabex.oauth2.domain.OAuthClient;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * OAuthClient数据访问对象
 */
public class OAuthClientDao extends Dao<OAuthClient, Long> {

    /** 构造函数 */
    public OAuthClientDao() {
    }

    /** 构造函数 */
    public OAuthClientDao(Connection connection) {
        super(connection);
    }

    /**
     * 根据ID获取OAuthClient对象
     */
    public OAuthClient getById(String id) {
        String sql = "select * from oauth_client where id = ?";
        return getBean(sql, new Object[] { id });
    }

    /**
     * 根据clientId获取OAuthClient对象
     */
    public OAuthClient getByClientId(String clientId) {
        String sql = "select * from oauth_client where client_id = ?";
        return getBean(sql, new Object[] { clientId });
    }

    /**
     * 插入方法
     */
    public int create(OAuthClient e) {
        Insert insert = new Insert("oauth_client", e, true);
        int count = insert.execute(getConnection(), true);
        // The insert asked for generated keys, so the new id is set on the caller's object.
        e.setId(insert.getGeneratedKey());
        return count;
    }

    /**
     * 更新方法
     */
    public int update(OAuthClient e) {
        Update update = new Update("oauth_client", e, false);
        update.where("id", "=", e.getId());
        return update.execute(getConnection());
    }

    /**
     * 更新方法
     */
    public int update(Long id, Map<String, Object> map) {
        Update update = new Update("oauth_client", map, true);
        update.where("id", "=", id);
        return update.execute(getConnection());
    }

    /**
     * 查询总记录数
     */
    public int getCount() {
        String sql = "select count(*) from oauth_client";
        // Counts every client, letting a caller work out the number of pages for list.
        return getInt(sql, new Object[] {});
    }

    /**
     * 分页查询
     */
    public List<OAuthClient> list(int pageNum, int pageSize) {
        // Pages start at 1: pageNum 3 with pageSize 20 gives offset 40, so the query returns rows
        // 41 to 60; pageNum 1 gives offset 0.
        int offset = (pageNum - 1) * pageSize;
        String sql = "select * from oauth_client limit ?, ?";
        return getList(sql, new Object[] { offset, pageSize });
    }

    /**
     * 删除方法
     */
    public int delete(Long id) {
        // Non-positive ids return 0 without issuing a delete.
        if (id > 0) {
            return update("delete from oauth_client where id=?", new Object[] { id });
        } else {
            return 0;
        }
    }

    /**
     * 获取对象
     */
    @Override
    public OAuthClient getBean(ResultSet rs) throws SQLException {
        OAuthClient e = new OAuthClient();
        e.setId(rs.getLong("id"));
        e.setClientId(rs.getString("client_id"));
        e.setClientName(rs.getString("client_name"));
        e.setDescription(rs.getString("description"));
        e.setClientSecret(rs.getString("client_secret"));
        e.setClientDomain(rs.getString("client_domain"));
        e.setLogoutUrl(rs.getString("logout_url"));
        // trusted is stored as an int column and copied as is.
        e.setTrusted(rs.getInt("trusted"));
        e.setCreateTime(rs.getTimestamp("create_time"));
        e.setUpdateTime(rs.getTimestamp("update_time"));
        return e;
    }
}
