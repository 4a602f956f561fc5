package com.zalsabex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ReflectionTest {
	@Test
	void evalRunsCodeWithContext() throws Exception {
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("db", ClassUtil.getInstance("com.zalsabex.webcat.script.test.DatabaseObject"));
		context.put("name", "Jack");
		assertEquals("Jack, Hello", Reflection.eval("db.find().sort(5).limit(10).hello(name, \"Hello\").close()", context));
		assertThrows(Exception.class, () -> Reflection.eval("undefinedFunction()", context));
	}
}
