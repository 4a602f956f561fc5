/*
 * Exercises small helpers: thread pool naming, JDBC URL query parsing and building, connection
 * metadata, host lists, byte sizes, conversion, operator names and SQL parameter inlining.
 */
package com.zalsabex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsabex.dbc.parser.Converter;
import com.zalsabex.dbc.parser.Operator;
import com.zalsabex.dbc.util.SQL;
import com.zalsabex.thread.ThreadPool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.jupiter.api.Test;

class UtilTest {
	@Test
	void threadPoolNamesThreadsByPrefix() {
		ThreadPoolExecutor pool = ThreadPool.create("worker", 2, 2, 1000, 10);
		ConcurrentLinkedQueue<String> names = new ConcurrentLinkedQueue<String>();
		for (int i = 0; i < 4; i++) {
			pool.execute(() -> names.add(Thread.currentThread().getName()));
		}
		// Shutdown must wait for the queued tasks, since termination and all four names are
		// checked right after.
		ThreadPool.shutdown(pool);
		assertTrue(pool.isTerminated());
		assertEquals(4, names.size());
		assertTrue(names.stream().allMatch(name -> name.startsWith("worker-")));
	}

	@Test
	void jdbcQueryStringsAndMetadata() throws Exception {
		// A later a overrides the first, %20 decodes to a space, frag is dropped and keys keep
		// first-seen order.
		Map<String, String> map = Jdbc.parse("jdbc:x://h/db?a=1&b=x%20y#frag&a=2", true);
		assertEquals("2", map.get("a"));
		assertEquals("x y", map.get("b"));
		assertEquals(Arrays.asList("a", "b"), List.copyOf(map.keySet()));
		assertEquals(Map.of("b", "1"), Jdbc.parse("jdbc:x://h/db?flag&b=1", true));

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("q", "a b&c");
		params.put("n", new String[] { "1", null, "2" });
		params.put("skip", null);
		// The old query is replaced, values are form-encoded, array items repeat the key with
		// nulls skipped, and null entries vanish.
		assertEquals("http://h/p?q=a+b%26c&n=1&n=2", Jdbc.build("http://h/p?old=1", params, "UTF-8"));

		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:meta")) {
			JdbcInfo info = Jdbc.getJdbcInfo(connection);
			assertEquals("H2", info.getDatabaseProductName());
			assertEquals(Boolean.TRUE, info.getProperties().get("JDBC_42"));
			assertEquals(Arrays.asList("META"), Jdbc.getCatalogs(connection));
		}
	}

	@Test
	void hostsAndBytes() {
		// Commas, semicolons and whitespace separate entries, which are trimmed and deduplicated
		// in first-seen order.
		assertEquals(Arrays.asList("a:1", "b:2"), Hosts.parse(" a:1, b:2;a:1\n"));
		assertEquals("a:1|b:2", Hosts.join("a:1 b:2", "|"));
		assertEquals(8080, Hosts.getInetSocketAddress("127.0.0.1:8080").getPort());
		assertThrows(IllegalArgumentException.class, () -> Hosts.getInetSocketAddress("nohost"));

		// 1.5 times 1024 gives 1536; a unit with no number parses to 0.
		assertEquals(1536, ByteUtil.parse("1.5k"));
		assertEquals(3L * ByteUtil.GB, ByteUtil.parse("3G"));
		assertEquals(0, ByteUtil.parse("k"));
		// 1536 formats back to 1.5 KB, while 100 stays in plain bytes.
		assertEquals("1.5 KB", ByteUtil.getSize(1536));
		assertEquals("100 B", ByteUtil.getSize(100));
	}

	@Test
	void converterOperatorAndSqlText() {
		assertEquals(12, Converter.cast("12", int.class));
		// Unparseable input yields null rather than an exception.
		assertNull(Converter.cast("x", Integer.class));
		assertArrayEquals(new Integer[] { 1, 2 }, (Object[]) Converter.cast(new int[] { 1, 2 }, int[].class));

		assertEquals(">=", Operator.getOperator("gtEq"));
		assertEquals("notEq", Operator.getOperatorName("<>"));
		assertEquals("unknown_operator", Operator.getOperator("nope"));
		assertEquals("is not null", Operator.getOperator("notNull"));

		// Numbers stay bare, strings are quoted with inner quotes backslash-escaped, and arrays
		// become a parenthesized list; too many or too few values throw.
		assertEquals("a=1 and b='it\\'s' and c in (1,2)", SQL.setParameter("a=? and b=? and c in ?", 1, "it's", new int[] { 1, 2 }));
		assertThrows(RuntimeException.class, () -> SQL.setParameter("a=?", 1, 2));
		assertThrows(RuntimeException.class, () -> SQL.setParameter("a=? and b=?", 1));
	}
}
