/*
 * Runs the DAO layer against a new connection from UserDao.open for each test and closes the dao
 * after each one. The assertions expect three users, ann, bob and cid, with ages 20, 30 and 40 in
 * id order. The tests cover reading, batch writes, the Insert and Update executables, DaoUtil's
 * where clauses and bean mapping, SqlHandler, and transactions.
 */
package com.zalsabex.dbc;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsabex.dbc.util.DaoUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DaoTest {
	private Connection connection;
	private UserDao dao;

	@BeforeEach
	void open() throws Exception {
		connection = UserDao.open("dao");
		dao = new UserDao(connection);
	}

	@AfterEach
	void close() {
		dao.close();
	}

	@Test
	void readsBeansListsPagesAndValues() {
		User bob = dao.getBean("select * from users where user_name = ?", new Object[] { "bob" });
		assertEquals(30, bob.getAge());
		assertNotNull(bob.getId());
		assertEquals(3, dao.getList("select * from users order by id").size());

		// Page 2 of size 2 over 3 rows holds only the third row, cid, while count still gives all
		// 3 rows.
		Page<User> page = dao.getPage("select * from users order by id", 2, 2);
		assertEquals(3, page.getCount());
		assertEquals("cid", page.getItems().get(0).getUserName());
		// Page 9 lies past the end; the test expects it to be clamped to the last page, 2 (3 rows
		// at 2 per page), which holds one row.
		Page<User> past = dao.getPage("select * from users order by id", 9, 2);
		assertEquals(2, past.getPageNum());
		assertEquals(1, past.getItems().size());

		assertEquals(Arrays.asList("ann", "bob"), dao.getValues("select user_name from users where age < ? order by id", new Object[] { 35 }, String.class));
		assertEquals(Arrays.asList(40, 30, 20), dao.getValues("select age from users order by age desc", Dao.EMPTY, Integer.class));
		assertEquals(2, dao.getLongValues("select age from users order by id", Dao.EMPTY, 2).size());
	}

	@Test
	void batchAndUpdateWriteRows() {
		assertEquals(2, dao.batch("insert into users(user_name, age) values (?, ?)", new Object[][] { { "dan", 1 }, { "eve", 2 } }));
		// dan (1) and eve (2) are the only ages under 10, so two rows are updated to 2 and 3; that
		// gives 5 rows in all and a sum of 5.
		assertEquals(2, dao.update("update users set age = age + 1 where age < ?", 10));
		assertEquals(5, dao.count("select * from users"));
		assertEquals(5L, dao.getLong("select sum(age) from users where age < 10"));

		// The second row repeats id 100, so the batch fails, and the next line expects that no row
		// with id 100 is left.
		assertThrows(DAOException.class, () -> dao.batch("insert into users(id, user_name) values (?, ?)", new Object[][] { { 100L, "hal" }, { 100L, "ivy" } }));
		assertEquals(0, dao.count("select * from users where id = 100"));
	}

	@Test
	void insertAndUpdateExecutables() throws Exception {
		Insert insert = new Insert("users", new User("fay", 50), false);
		assertEquals(1, insert.execute(connection, true));
		Long id = insert.getGeneratedKey();
		assertEquals("fay", dao.getBean("select * from users where id = ?", new Object[] { id }).getUserName());

		User user = new User("fay2", 51);
		user.setId(id);
		ExecutableFactory.getUpdate("users", user).where("id", "=", id).execute(connection);
		assertEquals(51, dao.getBean("select * from users where id = ?", new Object[] { id }).getAge());

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("age", null);
		// With nullable true the null age is kept and written as null; with false,
		// AbstractExecutable would skip that entry.
		new Update("users", map, true).where("user_name", "=", "fay2").execute(connection);
		assertNull(dao.getBean("select * from users where id = ?", new Object[] { id }).getAge());

		// The user has a null age, and the test expects the insert to leave the age null in the
		// stored row.
		ExecutableFactory.getInsert("users", new User("gus", null)).execute(connection);
		assertEquals(1, dao.count("select * from users where user_name = ? and age is null", "gus"));
	}

	@Test
	void daoUtilWhereClauseAndBeans() throws Exception {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// The int[] becomes "age in (?, ?)" and the key userName becomes user_name, which gives
		// three parameters: 20, 30 and "ann".
		map.put("age", new int[] { 20, 30 });
		map.put("userName", "ann");
		String where = DaoUtil.getWhereClause(map);
		assertEquals("age in (?, ?) and user_name = ?", where);
		Object[] parameters = DaoUtil.getParameters(map);
		assertEquals(3, parameters.length);
		List<User> users = dao.getList("select * from users where " + where, parameters);
		assertEquals(1, users.size());

		try (PreparedStatement statement = connection.prepareStatement("select * from users where age = 40");
				ResultSet resultSet = statement.executeQuery()) {
			assertTrue(resultSet.next());
			assertEquals("cid", DaoUtil.getBean(resultSet, new User()).getUserName());
		}
		// The column alias username has no underscore, yet the assertions expect it to fill
		// userName.
		try (PreparedStatement statement = connection.prepareStatement("select id, user_name as username, age from users where age = 40");
				ResultSet resultSet = statement.executeQuery()) {
			assertTrue(resultSet.next());
			User built = new DefaultBeanBuilder<User>(User.class).build(resultSet);
			assertEquals("cid", built.getUserName());
			assertEquals(40, built.getAge());
		}
		// The assertions expect the integer 1 to map to State.B, the constant at ordinal 1.
		try (PreparedStatement statement = connection.prepareStatement("select 40 as age, timestamp '2026-01-02 03:04:05' as created, 1 as state");
				ResultSet resultSet = statement.executeQuery()) {
			assertTrue(resultSet.next());
			Row row = DaoUtil.getBean(resultSet, new Row());
			assertEquals(State.B, row.state);
			assertEquals(java.sql.Timestamp.valueOf("2026-01-02 03:04:05").getTime(), row.created.getTime());
			assertEquals(State.B, DaoUtil.getValue(resultSet, 3, State.class));
			assertEquals(row.created, DaoUtil.getValue(resultSet, 2, java.util.Date.class));
			assertEquals(40, new DefaultBeanBuilder<Row>(Row.class).build(resultSet).age);
		}
	}

	public enum State { A, B }

	/**
	 * Row has setters but no getters, so the test reads its fields directly.
	 */
	public static class Row {
		int age;
		java.util.Date created;
		State state;
		public void setAge(int age) {
			this.age = age;
		}
		public void setCreated(java.util.Date created) {
			this.created = created;
		}
		public void setState(State state) {
			this.state = state;
		}
	}

	@Test
	void sqlHandlerCountsWithAndWithoutOrderBy() {
		SqlHandler handler = new SqlHandler(connection);
		assertEquals(1, handler.execute("update users set age = ? where user_name = ?", 31, "bob"));
		// Only bob (31 after the update above) and cid (40) are over 25; the count is expected to
		// ignore the order by.
		assertEquals(2, handler.count("select * from users where age > ? order by age desc, id", 25));
		// An order by that holds a subquery still gives the full count of 3.
		assertEquals(3, handler.count("select * from users order by (select max(age) from users)"));
		assertEquals(31L, handler.getLong("select age from users where user_name = ?", "bob"));
		assertThrows(DAOException.class, () -> handler.execute("update missing set a = 1"));
	}

	@Test
	void transactionCommitsAndRollsBack() throws Exception {
		// The rolled-back delete leaves 3 rows; the second delete is committed, and autocommit is
		// then switched back on for the count that follows.
		Transaction.start(connection);
		dao.update("delete from users where user_name = ?", "ann");
		Transaction.rollback(connection);
		assertEquals(3, dao.count("select * from users"));
		dao.update("delete from users where user_name = ?", "ann");
		Transaction.commit(connection);
		connection.setAutoCommit(true);
		assertEquals(2, dao.count("select * from users"));
	}
}
