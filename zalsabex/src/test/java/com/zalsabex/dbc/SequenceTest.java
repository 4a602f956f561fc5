/*
 * Checks that an orders sequence reserving two values per block counts on across blocks, on the
 * table built by the classpath schema script.
 */
package com.zalsabex.dbc;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsabex.dbc.sequence.Sequence;
import com.zalsabex.dbc.sequence.SequenceFactory;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

class SequenceTest {
	@Test
	void nextRunsAcrossBlocksOnShippedSchema() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:seq;INIT=RUNSCRIPT FROM 'classpath:skin_sequences.sql'")) {
			Sequence sequence = SequenceFactory.getInstance("orders", 2);
			for (long i = 1; i <= 5; i++) {
				assertEquals(i, sequence.next(connection));
			}
			// Blocks 1-2, 3-4 and 5-6 are spent, so 7 is next and the stored value becomes 8, the
			// new block's top.
			assertEquals(7, SequenceFactory.getInstance("orders", 2).next(connection));
			assertEquals(8L, new SqlHandler(connection).getLong("select sequence_value from skin_sequences where sequence_name = ?", "orders"));
		}
	}
}
