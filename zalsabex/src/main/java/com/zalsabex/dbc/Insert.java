/*
 * Builds an insert statement over the properties collected by AbstractExecutable, and can run it
 * while asking the driver for generated keys. getSql writes one column and one placeholder per
 * property, in the map's iteration order. execute with key true prepares the statement with
 * RETURN_GENERATED_KEYS and runs the update. It stores the first column of the first generated-key
 * row in generatedKey, which getGeneratedKey then reads.
 */
package com.zalsabex.dbc;

import com.zalsabex.dbc.util.DaoUtil;
import com.zalsabex.dbc.util.SQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Insert extends AbstractExecutable {
    /**
     * Logs under the name java.sql.Statement rather than this class, so its debug output follows
     * that logger's level.
     */
    private static final Logger logger = LoggerFactory.getLogger("java.sql.Statement");

	private Long generatedKey;

	public Insert() {
		super(null);
	}
	public Insert(String tableName) {
		super(tableName);
	}
	public Insert(String tableName, Object bean, boolean nullable) {
		super(tableName, bean, nullable);
	}

    /**
     * With key false this is the plain inherited execute. Otherwise SQLException is wrapped in
     * DAOException, and the result set and statement are closed in finally. If the driver returns
     * no key row, generatedKey keeps the value it had before.
     */
    public int execute(Connection connection, boolean key) {
        if(!key) return execute(connection);
        String sql = getSql();
        Object[] parameters = getParameters();
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        if(logger.isDebugEnabled()) {
            logger.debug("sql: {}", sql);
            logger.debug("parameters: {}", SQL.toString(parameters));
            logger.debug("execute: {}", DaoUtil.setParameter(sql, parameters));
        }
        try {
            statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            DaoUtil.setParameter(statement, parameters);
            int rows = statement.executeUpdate();
            resultSet = statement.getGeneratedKeys();
            if (resultSet.next()) generatedKey = resultSet.getLong(1);
            return rows;
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            DaoUtil.close(resultSet);
            DaoUtil.close(statement);
        }
    }

    @Override
	public String getSql(String tableName) {
		boolean flag = false;
		StringBuilder sql = new StringBuilder();
		Map<String, Object> properties = getProperties();

		// Two properties give insert into t(c1, c2) values (?, ?), where c1 and c2 are what
		// DaoUtil.getColumnName returns for the keys.
		sql.append("insert into ").append(tableName).append("(");
		for(Iterator<Entry<String, Object>> iterator = properties.entrySet().iterator(); iterator.hasNext(); ) {
			Entry<String, Object> entry = iterator.next();
			String name = DaoUtil.getColumnName(entry.getKey());
			if(flag) sql.append(", ");
			else     flag = true;
			sql.append(name);
		}

		flag = false;
		sql.append(") values (");
		for(int i = 0, size = properties.size(); i < size; i++) {
			if(flag) sql.append(", ");
			else     flag = true;
			sql.append("?");
		}
		sql.append(")");

		return sql.toString();
	}

    public Long getGeneratedKey() {
    	return generatedKey;
    }
    public void setGeneratedKey(Long generatedKey) {
    	this.generatedKey = generatedKey;
    }
}
