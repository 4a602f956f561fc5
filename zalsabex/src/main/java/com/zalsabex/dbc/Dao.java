/*
 * Runs SQL through one JDBC connection held per instance and maps result rows onto the entity type
 * E. Each query method follows the same path: debug logging of the SQL with its parameters
 * rendered in, a PreparedStatement bound through setParameter, execution, and then closing the
 * result set and statement in finally while the connection stays open. Rows become entities
 * through getBean(ResultSet), which finds E from the subclass's generic superclass, so a concrete
 * subclass must declare its type arguments. Paged reads open a scrollable result set and move the
 * cursor with absolute before reading, and getPage first runs count on the same SQL to clamp the
 * page number. Query and update failures are rethrown wrapped in DAOException.
 */
package com.zalsabex.dbc;

import com.zalsabex.dbc.util.DaoUtil;
import com.zalsabex.dbc.util.SQL;
import com.zalsabex.util.Jdbc;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库处理的基础类
 * </p>
 * 包含的基础方法（类方法、查询方法、更新方法、查询方法、分页方法）<br>
 * 获取公共的Connection对象，或使用自定义的Connection对象
 * 
 * @param <E>
 *            实体类
 * @param <ID>
 *            主键类型
 */
public abstract class Dao<E extends Serializable, ID extends Serializable> {
	/**
	 * Logs under the java.sql.Statement category rather than this class's name, so the SQL and
	 * timing debug output is switched on through that logger name.
	 */
	private static final Logger logger = LoggerFactory.getLogger(java.sql.Statement.class);

	/**
	 * The connection is not closed by any query or update method; only close() and
	 * close(Connection) close it.
	 */
	private Connection connection;

	/**
	 * Zero-length parameter array passed by the overloads that take no parameters.
	 */
	public static Object[] EMPTY = new Object[0];

	/**
	 * Leaves the connection null, so setConnection must be called before any query runs.
	 */
	public Dao() {
	}

	public Dao(Connection connection) {
		this.connection = connection;
	}

	/**
	 * 获取数据库连接
	 * 
	 * @return
	 */
	public Connection getConnection() {
		// Each query and update method opens its statement on the connection returned here, so a
		// subclass that overrides this changes the source for all of them.
		return this.connection;
	}

	/**
	 * 设置数据库链接
	 * 
	 * @param connection
	 */
	public void setConnection(Connection connection) {
		// Replaces the reference without closing the previous connection.
		this.connection = connection;
	}

	/**
	 * 执行数据库操作
	 * 
	 * @param sql
	 *            sql语句
	 * @param parameters
	 *            参数
	 * @return
	 */
	public int update(String sql, Object... parameters) {
		// Same as execute: same binding, logging and exception wrapping.
		return execute(sql, parameters);
	}

	/**
	 * 执行数据库操作
	 * 
	 * @param sql
	 *            sql语句
	 * @param parameters
	 *            参数
	 * @return
	 */
	public int execute(String sql, Object... parameters) {
		// sql log
		if (logger.isDebugEnabled()) {
			// The third line is built by SQL.setParameter only for the log; the statement itself
			// binds the values through the PreparedStatement overload.
			logger.debug("Sql: {}", sql);
			logger.debug("Parameters: {}", SQL.toString(parameters));
			logger.debug("Execute: {}", setParameter(sql, parameters));
		}
		PreparedStatement statement = null;
		try {
			long t1 = System.currentTimeMillis();
			// The statement is closed in finally, but the shared connection is left open for the
			// next call.
			statement = getConnection().prepareStatement(sql);
			setParameter(statement, parameters);

			int rows = statement.executeUpdate();

			// performance log
			if (logger.isDebugEnabled()) {
				long t2 = System.currentTimeMillis();
				logger.debug("result.time: {}, result.rows: {}", t2 - t1, rows);
			}

			return rows;
		} catch (SQLException e) {
			// execute declares no checked exceptions, so DAOException is unchecked and callers
			// need no throws clause.
			throw new DAOException(e);
		} finally {
			close(statement);
		}
	}

	/**
	 * 批量执行数据库操作
	 * 
	 * @param sql
	 *            sql语句
	 * @param parameters
	 *            参数
	 * @return
	 */
	public int batch(String sql, Object[][] parameters) {
		// Holds the connection's original mode so finally can restore it; it stays false until it
		// is read, so a failure before that read neither rolls back nor re-enables autocommit.
		boolean autoCommit = false;
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			long t1 = System.currentTimeMillis();

			connection = getConnection();
			autoCommit = connection.getAutoCommit();
			// 关闭自动提交
			setAutoCommit(connection, false);
			// One statement serves the whole batch; parameters[i] supplies the placeholders of
			// entry i, and an empty outer array queues nothing.
			statement = connection.prepareStatement(sql);

			for (int i = 0; i < parameters.length; i++) {
				setParameter(statement, parameters[i]);
				statement.addBatch();
			}

			// submit executes and commits the batch; because autocommit was switched off just
			// above, its commit branch runs whenever that switch succeeded.
			int rows = submit(this.connection, statement);

			// performance log
			if (logger.isDebugEnabled()) {
				long t2 = System.currentTimeMillis();
				logger.debug("batch.time: {}, batch.rows: {}", t2 - t1, rows);
			}

			return rows;
		} catch (SQLException e) {
			// 回滚已执行的部分, 恢复自动提交前不留下半个批次
			if (autoCommit) {
				// Rollback happens only when this method itself disabled autocommit; when the
				// caller already had it off, the caller's transaction is left for the caller to
				// end.
				Jdbc.rollback(connection);
			}
			throw new DAOException(e);
		} finally {
			close(statement);
			// 恢复自动提交
			if (autoCommit) {
				// Restored only when it was on before, so a caller's manual-commit mode is kept.
				setAutoCommit(connection, true);
			}
		}
	}

	/**
	 * Executes the queued batch and returns the total affected rows: positive counts are summed,
	 * zero and SUCCESS_NO_INFO add nothing, and an EXECUTE_FAILED entry throws before the commit;
	 * results {2, 0, -2, 1} give 3.
	 */
	protected int submit(Connection connection, PreparedStatement statement) throws SQLException {
		int rows = 0;
		// 批量执行
		int results[] = statement.executeBatch();
		// 统计成功数
		if (results != null) {
			for (int i = 0; i < results.length; i++) {
				if (results[i] > 0) {
					rows += results[i];
					continue;
				}
				if (results[i] == Statement.EXECUTE_FAILED) {
					throw new SQLException("EXECUTE_FAILED");
				}
			}
		}
		// 必须提交操作
		if (!connection.getAutoCommit()) {
			// The commit covers everything pending on the connection, including earlier
			// uncommitted work of a caller that had autocommit off; with autocommit on, the driver
			// has already committed each statement.
			connection.commit();
		}
		return rows;
	}

	/**
	 * 获得对象
	 * 
	 * @param sql
	 *            sql
	 * @param parameters
	 *            参数
	 * @return
	 */
	public E getBean(String sql, Object[] parameters) {
		// sql log
		if (logger.isDebugEnabled()) {
			logger.debug("sql: {}", sql);
			logger.debug("parameters: {}", SQL.toString(parameters));
			logger.debug("execute: {}", setParameter(sql, parameters));
		}

		// Stays null when the query returns no row; only the first row is mapped, and any further
		// rows are ignored.
		E result = null;
		int rows = 0;
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		// performance log
		long t1 = System.currentTimeMillis();
		try {
			statement = getConnection().prepareStatement(sql);
			setParameter(statement, parameters);

			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				result = getBean(resultSet);
				rows = 1;
			}
		} catch (Exception e) {
			// Catches Exception rather than only SQLException because getBean(ResultSet) declares
			// Exception for reflective instantiation and mapping.
			throw new DAOException(e);
		} finally {
			close(resultSet);
			close(statement);
		}

		// performance log
		if (logger.isDebugEnabled()) {
			long t2 = System.currentTimeMillis();
			logger.debug("Result: {}, {}", t2 - t1, rows);
		}

		return result;
	}

	/**
	 * 获得查询总数的SQL
	 * 
	 * @param sql
	 *            SQL语句
	 * @param params
	 *            SQL参数
	 * @return
	 */
	public int count(String sql, List<Object> params) {
		int result = 0;
		// A null or empty list goes to the varargs overload with no parameters; otherwise the list
		// is copied into an array in order.
		if (params != null && !params.isEmpty()) {
			result = count(sql, params.toArray());
		} else {
			result = count(sql);
		}
		return result;
	}

	/**
	 * 获得查询总数的SQL
	 * 
	 * @param sql
	 *            SQL语句
	 * @param parameters
	 *            SQL参数
	 * @return
	 */
	public int count(String sql, Object... parameters) {
		// 去除语句中的排序部分
		StringBuilder buffer = new StringBuilder();
		// Counts rows by wrapping the query as a derived table, after trying to cut a trailing
		// ORDER BY, which does not change a count. The last 'order by ' is found
		// case-insensitively with exactly one space between the words; k is its start, or -1 when
		// there is none.
		int k = sql.toLowerCase().lastIndexOf("order by ");
		if (k > -1) {
			// i moves past 'order by ' and then past any whitespace or control characters, to the
			// first sort token.
			int i = k + "order by ".length();
			// 跳过order by后面的空白字符
			while (i < sql.length()) {
				char c = sql.charAt(i);
				if (Character.isWhitespace(c) == false && Character.isISOControl(c) == false) {
					break;
				}
				i++;
			}
			if (logger.isDebugEnabled()) {
				logger.debug(sql.substring(k));
			}
			StringBuilder word = new StringBuilder();
			// Each token after ORDER BY is upper-cased and tested as a substring of this
			// pipe-joined list; a hit sets k to -1 so the statement is wrapped whole instead of
			// being cut where more SQL follows.
			String keyWord = "SELECT|FROM|WHERE|LEFT|INNER|OUTER";
			while (i < sql.length()) {
				char c = sql.charAt(i);
				// Letters, digits, '.', '$' and '_' build the current token, so a qualified name
				// such as t.id is one token.
				if (Character.isDigit(c) || Character.isLetter(c) || c == '.' || c == '$' || c == '_') {
					word.append(c);
				} else {
					// 语法检查，如果order by 后面包括子查询或其它sql语法关键词，不去除的
					if (keyWord.indexOf(word.toString().toUpperCase()) > -1) {
						k = -1;
						break;
					}
					// The token is cleared after its test so the next one starts empty.
					word.delete(0, word.length());
					// 去空格，如果有多个排序字段
					if (c == ',' || c == ' ') {
						// After a comma or space the following whitespace is skipped, and i is
						// stepped back one so the i++ below lands on the next token's first
						// character; 'a,  b' yields tokens A and B.
						i++;
						while (i < sql.length()) {
							c = sql.charAt(i);
							if (Character.isWhitespace(c) || Character.isISOControl(c)) {
								i++;
								continue;
							}
							i--;
							break;
						}
					}
				}
				i++;
			}
			// 检查最后一个字符是否为可用字符
			if (k > -1 && word.length() > 0) {
				// The last token reaches the end of the string with no delimiter after it, so it
				// is tested here.
				if (keyWord.indexOf(word.toString().toUpperCase()) > -1) {
					k = -1;
				}
			}
		}
		// Example: 'select * from t order by id desc' gives tokens ID and DESC, neither in the
		// list, so the executed SQL is 'select count(*) from (select * from t ) _dao_a'; the alias
		// is there because some databases reject an unnamed derived table.
		if (k > -1) {
			buffer.append("select count(*) from (");
			buffer.append(sql.substring(0, k));
			buffer.append(") _dao_a");
		} else {
			buffer.append("select count(*) from (");
			buffer.append(sql);
			buffer.append(") _dao_a");
		}
		String executeSql = buffer.toString();
		if (logger.isDebugEnabled()) {
			logger.debug("Sql: {}", executeSql);
			logger.debug("Parameters: {}", SQL.toString(parameters));
			logger.debug("Execute: {}", setParameter(executeSql, parameters));
		}

		int count = 0;
		int rows = 0;
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		// performance debug
		long t1 = System.currentTimeMillis();
		try {
			statement = getConnection().prepareStatement(executeSql);
			setParameter(statement, parameters);

			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				// Column 1 holds the count; rows only feeds the debug log.
				count = resultSet.getInt(1);
				rows = 1;
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			close(resultSet);
			close(statement);
		}
		// performance debug
		if (logger.isDebugEnabled()) {
			long t2 = System.currentTimeMillis();
			logger.debug("Result: {}, {}", t2 - t1, rows);
		}
		return count;
	}

	/**
	 * Narrows getLong's result with a plain cast, so the query's value should fit in an int; no
	 * row gives 0.
	 */
	public int getInt(String sql, Object... parameters) {
		return (int) getLong(sql, parameters);
	}

	/**
	 * Reads column 1 of the first row; no row gives 0, and a SQL NULL also comes back as 0 through
	 * ResultSet.getLong.
	 */
	public long getLong(String sql, Object... parameters) {
		// sql log
		if (logger.isDebugEnabled()) {
			logger.debug("Sql: {}", sql);
			logger.debug("Parameters: {}", SQL.toString(parameters));
			logger.debug("Execute: {}", setParameter(sql, parameters));
		}

		long result = 0L;
		int rows = 0;
		ResultSet resultSet = null;
		PreparedStatement statement = null;

		// performance log
		long t1 = System.currentTimeMillis();
		try {
			statement = getConnection().prepareStatement(sql);
			setParameter(statement, parameters);

			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				result = resultSet.getLong(1);
				rows = 1;
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			close(resultSet);
			close(statement);
		}

		// performance log
		if (logger.isDebugEnabled()) {
			long t2 = System.currentTimeMillis();
			logger.debug("Result: {}, {}", t2 - t1, rows);
		}

		return result;
	}

	/**
	 * 获得long id
	 * 
	 * @param parameters
	 *            SQL参数
	 * @param size
	 *            最大长度
	 * @return
	 */
	public List<Long> getLongValues(String sql, Object[] parameters, int size) {
		// sql log
		if (logger.isDebugEnabled()) {
			logger.debug("Sql: {}", sql);
			logger.debug("Parameters: {}", SQL.toString(parameters));
			logger.debug("Execute: {}", setParameter(sql, parameters));
		}

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		List<Long> values = new ArrayList<Long>();

		long t1 = System.currentTimeMillis();
		int rows = 0;
		try {
			statement = getConnection().prepareStatement(sql);
			setParameter(statement, parameters);

			resultSet = statement.executeQuery();

			// Reads column 1 of at most size rows; a size of 0 or less returns an empty list
			// without reading any row.
			while (rows < size && resultSet.next()) {
				values.add(resultSet.getLong(1));
				rows++;
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			close(resultSet);
			close(statement);
		}

		if (logger.isDebugEnabled()) {
			long t2 = System.currentTimeMillis();
			logger.debug("Result: {}, {}", t2 - t1, rows);
		}

		return values;
	}

	/**
	 * 获得结果集
	 * 
	 * @param sql
	 *            SQL语句
	 * @param params
	 *            SQL参数
	 * @param type
	 *            值类型
	 * @return
	 */
	public <T> List<T> getValues(String sql, Object[] params, Class<T> type) {
		// sql log
		if (logger.isDebugEnabled()) {
			logger.debug("Sql: {}", sql);
			logger.debug("Parameters: {}", SQL.toString(params));
			logger.debug("Execute: {}", setParameter(sql, params));
		}

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		List<T> list = new ArrayList<T>();

		// performance log
		long t1 = System.currentTimeMillis();
		try {
			statement = getConnection().prepareStatement(sql.toString());
			setParameter(statement, params);

			resultSet = statement.executeQuery();
			T t;
			while (resultSet.next()) {
				// Column 1 of each row is converted to type by DaoUtil.getValue; the cast to T is
				// unchecked.
				t = (T) DaoUtil.getValue(resultSet, 1, type);
				list.add(t);
			}
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			close(resultSet);
			close(statement);
		}

		// performance log
		if (logger.isDebugEnabled()) {
			long t2 = System.currentTimeMillis();
			logger.debug("Result: {}, {}", t2 - t1, list.size());
		}

		return list;
	}

	/**
	 * 获得结果集
	 * 
	 * @param sql
	 *            SQL语句
	 * @param params
	 *            SQL参数
	 * @param type
	 *            值类型
	 * @return
	 */
	public <T> List<T> getValues(String sql, Object[] params, Class<T> type, int pageNum, int pageSize) {
		// sql log
		if (logger.isDebugEnabled()) {
			logger.debug("Sql: {}", sql);
			logger.debug("Parameters: {}", SQL.toString(params));
			logger.debug("Execute: {}", setParameter(sql, params));
		}

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		List<T> list = new ArrayList<T>();

		// performance log
		long t1 = System.currentTimeMillis();
		try {
			// Scroll-insensitive is needed because absolute() jumps to a row position, which JDBC
			// rejects with an SQLException on a forward-only result set.
			statement = getConnection().prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			setParameter(statement, params);

			resultSet = statement.executeQuery();
			// The cursor is left just before the page's first row, then at most pageSize rows are
			// read; this overload does not clamp, so a page past the end gives an empty list.
			absolute(resultSet, pageNum, pageSize);

			int rows = 0;
			T t;
			while (rows < pageSize && resultSet.next()) {
				t = (T) DaoUtil.getValue(resultSet, 1, type);
				list.add(t);
				rows++;
			}
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			close(resultSet);
			close(statement);
		}

		// performance log
		if (logger.isDebugEnabled()) {
			long t2 = System.currentTimeMillis();
			logger.debug("Result: {}, {}", t2 - t1, list.size());
		}

		return list;
	}

	// 获得E的对象列表

	public List<E> getList(String sql) {
		// EMPTY stands in for no parameters, so the statement is bound with nothing.
		return getList(sql, EMPTY);
	}

	public List<E> getList(String sql, List<Object> params) {
		// A null or empty list falls back to EMPTY; otherwise its elements are copied in order
		// into the parameter array.
		if (params != null && params.size() >= 1) {
			Object[] args = new Object[params.size()];
			params.toArray(args);
			return getList(sql, args);
		} else {
			return getList(sql, EMPTY);
		}
	}

	/**
	 * 获得实体列表
	 * 
	 * @param sql
	 *            sql
	 * @param params
	 *            参数
	 * @return
	 */
	public List<E> getList(String sql, Object[] params) {
		// sql log
		if (logger.isDebugEnabled()) {
			logger.debug("Sql: {}", sql);
			logger.debug("Parameters: {}", SQL.toString(params));
			logger.debug("Execute: {}", setParameter(sql, params));
		}

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		List<E> list = new ArrayList<E>();

		// performance log
		long t1 = System.currentTimeMillis(), t2;
		try {
			statement = getConnection().prepareStatement(sql.toString());
			setParameter(statement, params);

			resultSet = statement.executeQuery();

			// performance log
			t2 = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug("sql.query.time: {}", t2 - t1);
			}
			// Query time is logged just above and mapping time after this loop, then a total; each
			// row becomes a new E through getBean(ResultSet).
			while (resultSet.next()) {
				list.add(getBean(resultSet));
			}
			// performance log
			if (logger.isDebugEnabled()) {
				long t3 = System.currentTimeMillis();
				logger.debug("sql.result.time: {}", t3 - t2);
			}
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			close(resultSet);
			close(statement);
		}

		// performance log
		if (logger.isDebugEnabled()) {
			long t4 = System.currentTimeMillis();
			logger.debug("sql.total.time: {}, {}", t4 - t1, list.size());
		}

		return list;
	}

	/**
	 * 获得实体列表
	 * 
	 * @param sql
	 *            sql
	 * @param params
	 *            参数
	 * @param pageSize
	 *            页大小
	 * @return
	 */
	public List<E> getList(String sql, Object[] params, int pageNum, int pageSize) {
		// sql log
		if (logger.isDebugEnabled()) {
			logger.debug("Sql: {}", sql);
			logger.debug("Parameters: {}", SQL.toString(params));
			logger.debug("Execute: {}", setParameter(sql, params));
		}

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		List<E> list = new ArrayList<E>();

		// performance log
		long t1 = System.currentTimeMillis();
		try {
			statement = getConnection().prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			setParameter(statement, params);

			resultSet = statement.executeQuery();
			// Same positioning as the paged getValues: page 3 of size 10 moves to row 20, so the
			// loop reads rows 21 to 30.
			absolute(resultSet, pageNum, pageSize);

			int rows = 0;
			while (rows < pageSize && resultSet.next()) {
				list.add(getBean(resultSet));
				rows++;
			}
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			close(resultSet);
			close(statement);
		}

		// performance log
		if (logger.isDebugEnabled()) {
			long t2 = System.currentTimeMillis();
			logger.debug("Result: {}, {}", t2 - t1, list.size());
		}

		return list;
	}

	// PAGE

	public Page<E> getPage(String sql, int pageNum, int pageSize) {
		// Builds a Page from the number and size and defers to the full overload; the returned
		// page can carry a lower page number after clamping.
		Page<E> page = new Page<E>();
		page.setPageNum(pageNum);
		page.setPageSize(pageSize);
		return getPage(sql, EMPTY, page);
	}

	public Page<E> getPage(String sql, Object[] parameters, int pageNum, int pageSize) {
		Page<E> page = new Page<E>();
		page.setPageNum(pageNum);
		page.setPageSize(pageSize);
		return getPage(sql, parameters, page);
	}

	public Page<E> getPage(String sql, Page<E> page) {
		return getPage(sql, EMPTY, page);
	}

	/**
	 * 获得实体列表
	 * 
	 * @param sql
	 *            sql
	 * @param parameters
	 *            参数
	 * @param page
	 *            分页信息
	 * @return
	 */
	public Page<E> getPage(String sql, Object[] parameters, Page<E> page) {
		// sql log
		if (logger.isDebugEnabled()) {
			logger.debug("Sql: {}", sql);
			logger.debug("Parameters: {}", SQL.toString(parameters));
			logger.debug("Execute: {}", setParameter(sql, parameters));
		}

		ResultSet resultSet = null;
		PreparedStatement statement = null;
		List<E> list = new ArrayList<E>();

		// performance log
		long t1 = System.currentTimeMillis();
		// The list is attached before querying and filled in place, so the page's items are the
		// rows the loop below adds.
		page.setItems(list);
		try {
			// The total comes from a separate count query on the same SQL and parameters, so the
			// statement runs twice.
			int count = this.count(sql.toString(), parameters);
			page.setCount(count);
			statement = getConnection().prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			setParameter(statement, parameters);

			resultSet = statement.executeQuery();
			int rows = 0;
			int pageNum = page.getPageNum();
			int pageSize = page.getPageSize();

			// A page past the total is clamped to the last page, and the number actually used is
			// written back to the page.
			pageNum = absolute(resultSet, pageNum, pageSize, count);
			page.setPageNum(pageNum);
			while (resultSet.next() && rows < pageSize) {
				list.add(getBean(resultSet));
				rows++;
			}
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			close(resultSet);
			close(statement);
		}

		// performance log
		if (logger.isDebugEnabled()) {
			long t2 = System.currentTimeMillis();
			logger.debug("Result: {}, {}", t2 - t1, list.size());
		}

		return page;
	}

	/*
	 * ----------------------------------------------------------------------
	 * Method
	 * ----------------------------------------------------------------------
	 */

	public E getBean(ResultSet resultSet) throws Exception {
		// E is resolved from the subclass's generic superclass, and a new instance is created
		// through its no-arg constructor for each row; DaoUtil.getBean fills it from the current
		// row.
		Class<E> type = getGenericType(0);
		return DaoUtil.getBean(resultSet, type.newInstance());
	}

	@SuppressWarnings("unchecked")
	protected Class<E> getGenericType(int index) {
		// Only the immediate superclass is read, so a class declared as extends Dao<User, Long>
		// resolves User; a raw subclass, or a subclass one level further down whose superclass is
		// a plain class, gets null, as does a type-variable argument.
		Type type = getClass().getGenericSuperclass();
		if (!(type instanceof ParameterizedType)) {
			return null;
		}
		Type[] types = ((ParameterizedType) type).getActualTypeArguments();
		if (index >= 0 && index < types.length) {
			if (types[index] instanceof Class) {
				return (Class<E>) types[index];
			} else {
				return null;
			}
		} else {
			// An index outside the declared type arguments throws instead of returning null.
			throw new RuntimeException("Index outof bounds");
		}
	}

	/**
	 * Renders the parameters into the SQL text; this class uses it only for debug logging, while
	 * execution binds through the PreparedStatement overload.
	 */
	public String setParameter(String sql, Object... params) {
		return SQL.setParameter(sql, params);
	}

	public void setParameter(PreparedStatement statement, Object... params) {
		try {
			// Binding is delegated to DaoUtil, and a failure is rethrown unchecked as
			// DAOException.
			DaoUtil.setParameter(statement, params);
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	public int absolute(ResultSet resultSet, int pageNum, int pageSize) throws SQLException {
		// index is the number of rows before the page: pageNum 3 with pageSize 10 gives 20, and
		// absolute(20) leaves the cursor on row 20 so next() returns row 21; page 1 or lower gives
		// index 0 or less, and the cursor stays before the first row.
		int index = (pageNum - 1) * pageSize;
		if (index > 0) {
			resultSet.absolute(index);
		}
		return pageNum;
	}

	public int absolute(ResultSet resultSet, int pageNum, int pageSize, int count) throws SQLException {
		int result = pageNum;
		// When the page's start index reaches or passes count, the page is clamped to the last
		// page by ceiling division; with count 0, nothing moves and pageNum is returned as given.
		int index = pageSize * (pageNum - 1);
		if (count > 0 && index > 0) {
			if (index >= count) {
				// Example: count 25, pageSize 10 and pageNum 5 give index 40, which is at least
				// 25, so result is (25 + 9) / 10 = 3 and index is 20; rows 21 to 25 are read and 3
				// is returned.
				result = (count + (pageSize - 1)) / pageSize;
				index = pageSize * (result - 1);
			}
			if (index > 0) {
				resultSet.absolute(index);
			}
		}
		return result;
	}

	public Date getSqlDate(java.util.Date date) {
		// Null maps to null; otherwise the same millisecond value is kept, time of day included.
		if (date != null) {
			return new Date(date.getTime());
		} else {
			return null;
		}
	}

	public Timestamp getTimestamp(java.util.Date date) {
		if (date != null) {
			return new Timestamp(date.getTime());
		} else {
			return null;
		}
	}

	public String getDatabaseProductName() throws SQLException {
		return getDatabaseProductName(getConnection());
	}

	public String getDatabaseProductName(Connection connection) throws SQLException {
		return connection.getMetaData().getDatabaseProductName();
	}

	/**
	 * 设置自动递交事务
	 * 
	 * @param connection
	 *            数据库连接
	 * @param autoCommit
	 *            自动递交
	 */
	public void setAutoCommit(Connection connection, boolean autoCommit) {
		// A failure to change the mode is ignored, so callers such as batch continue in whatever
		// mode the connection already had.
		try {
			connection.setAutoCommit(autoCommit);
		} catch (SQLException e) {
		}
	}

	/* resouce close */

	public void close() {
		// Closes the held connection and drops the reference; getConnection then returns null
		// until setConnection supplies another.
		close(getConnection());
		connection = null;
	}

	public void close(Connection connection) {
		try {
			// Null and already-closed connections are skipped, and close errors are swallowed.
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		} catch (SQLException e) {
		}
	}

	/**
	 * Null-safe and swallows close errors, so it can run in finally blocks without replacing the
	 * exception that is already propagating.
	 */
	public void close(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
			}
		}
	}

	public void close(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
			}
		}
	}

}
