/*
 * Checks how where templates become SQL with bound parameters, taking values from a map or a bean,
 * and runs each result against the seeded users table.
 */
package com.zalsabex.dbc;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsabex.dbc.parser.Where;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WhereTest {
	/**
	 * ${%(name)%} wraps the value in % for like, :int and :long[] convert it, and a list expands
	 * to one ? per item.
	 */
	private static final String TEMPLATE = "user_name like ${%(name)%} and (age > ${age:int} or id in ${ids:long[]}) and user_name <> ?";

	private static List<String> select(Connection connection, WhereClause where) {
		List<String> names = new ArrayList<String>();
		// Ordering by id keeps the returned names in a fixed order for comparison.
		for (User user : new UserDao(connection).getList("select * from users where " + where.getWhereClause() + " order by id", where.getParameters())) {
			names.add(user.getUserName());
		}
		return names;
	}

	@Test
	void parsesTemplateFromMapAndBean() throws Exception {
		try (Connection connection = UserDao.open("where")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", "i");
			map.put("age", "35");
			map.put("ids", Arrays.asList(1, 2));
			map.put("userName", "ann");
			WhereClause where = Where.parse(TEMPLATE, map);
			assertEquals("user_name like ? and (age > ? or id in (?, ?)) and user_name <> ?", where.getWhereClause());
			// Only cid matches: it alone contains i, its age 40 exceeds 35, and it is not ann.
			assertEquals(Arrays.asList("cid"), select(connection, where));

			map.remove("age");
			map.remove("ids");
			map.remove("name");
			// Absent values drop their conditions, along with the and joining them and the emptied
			// parentheses.
			assertEquals("user_name <> ?", Where.parse(TEMPLATE, map).getWhereClause());

			User template = new User("bob", 30);
			assertEquals(Arrays.asList("bob"), select(connection, Where.parse("user_name = ? and age = ${age:int} and id is not null", template)));
		}
	}

	@Test
	void nullableValues() throws Exception {
		try (Connection connection = UserDao.open("where2")) {
			new UserDao(connection).update("insert into users(user_name) values ('nil')");
			Map<String, Object> map = new HashMap<String, Object>();
			assertEquals(Arrays.asList("nil"), select(connection, Where.parse("age is null", map)));
			map.put("age", 30);
			// The # form keeps the condition when the value is missing, writing null in place of
			// ?.
			WhereClause where = Where.parse("age = ${#age}", map);
			assertEquals("age = ?", where.getWhereClause());
			assertEquals(Arrays.asList("bob"), select(connection, where));
			map.clear();
			assertEquals("age = null", Where.parse("age = ${#age}", map).getWhereClause());
		}
	}

	@Test
	void syntaxErrors() {
		Map<String, Object> map = new HashMap<String, Object>();
		assertThrows(RuntimeException.class, () -> Where.parse("(a = ?", map));
		assertThrows(RuntimeException.class, () -> Where.parse("a = ${b", map));
		// A ? compared with a literal instead of a column is expected to be refused.
		assertThrows(RuntimeException.class, () -> Where.parse("1 = ?", map));
	}
}
