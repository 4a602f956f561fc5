/*
 * Loads data source settings from a properties stream, then checks that the connection manager
 * hands out working connections until it is disconnected and that bad settings are rejected.
 */
package com.zalsabex.dbc;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsabex.dbc.datasource.ConnectionManager;
import com.zalsabex.dbc.datasource.DataSourceInitlet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class DataSourceTest {
	@Test
	void initGivesConnectionsUntilDisconnect() throws Exception {
		// One default source under the bare jdbc prefix and one named report under jdbc.report, so
		// two sources are expected below.
		String text = "# default and a named source\n"
				+ "jdbc.driverClass=org.h2.Driver\n"
				+ "jdbc.url=jdbc:h2:mem:ds;DB_CLOSE_DELAY=-1\n"
				+ "jdbc.username=sa\n"
				+ "jdbc.destroyMethod=close\n"
				+ "jdbc.report.driverClass=org.h2.Driver\n"
				+ "jdbc.report.url=jdbc:h2:mem:report\n";
		DataSourceInitlet.init(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		try (Connection connection = ConnectionManager.getConnection()) {
			assertEquals(1L, new SqlHandler(connection).getLong("select 1"));
		}
		assertEquals(2, DataSourceInitlet.getProperties(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).size());
		ConnectionManager.disconnect();
		assertThrows(SQLException.class, ConnectionManager::getConnection);
		// Text with no jdbc settings at all is expected to make init throw.
		assertThrows(RuntimeException.class, () -> DataSourceInitlet.init(new ByteArrayInputStream("a=b".getBytes())));
	}
}
