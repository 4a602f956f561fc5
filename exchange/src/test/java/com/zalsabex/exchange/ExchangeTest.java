/*
 * Tests the exporters, backup and recovery, the print handler, the dialect and the number
 * transform against an in-memory H2 database in MySQL mode. Each test gets a fresh database with a
 * three-row item table and an empty item_copy of the same shape; helpers run statements, read a
 * table back ordered by id and export a query to text.
 */
package com.zalsabex.exchange;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalsabex.exchange.csv.CSVReader;
import com.zalsabex.exchange.database.Column;
import com.zalsabex.exchange.database.Database;
import com.zalsabex.exchange.database.Table;
import com.zalsabex.exchange.database.dialect.Dialect;
import com.zalsabex.exchange.database.dialect.H2Dialect;
import com.zalsabex.exchange.support.SqlSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExchangeTest {
	/**
	 * Holds a comma, double quotes, a single quote and a CRLF, so each format's quoting and line
	 * handling is exercised.
	 */
	static final String TRICKY = "a,b \"q\" it's\r\nnext line";
	/**
	 * Static because JUnit creates a new instance for each test; the counter gives each test its
	 * own database name, so no data carries over.
	 */
	private static int databases;
	private Connection connection;

	@TempDir
	Path dir;

	@BeforeEach
	void open() throws Exception {
		connection = DriverManager.getConnection("jdbc:h2:mem:exchange" + (databases++) + ";MODE=MySQL");
		String columns = "(id int primary key, qty bigint, name varchar(100), price double, amount decimal(10,2), born date, seen timestamp)";
		execute("create table item" + columns, "create table item_copy" + columns,
				"insert into item values (1, 10, 'plain', 1.5, 12.30, '2020-01-02', '2020-01-02 03:04:05')",
				"insert into item(id) values (3)");
		// Bound as a parameter so the string needs no SQL escaping; by id the rows are then 1 with
		// every column, 2 with only a name and 3 with only the id.
		try (PreparedStatement statement = connection.prepareStatement("insert into item(id, name) values (2, ?)")) {
			statement.setString(1, TRICKY);
			statement.execute();
		}
	}

	@AfterEach
	void close() throws Exception {
		connection.close();
	}

	private void execute(String... sqls) throws Exception {
		try (Statement statement = connection.createStatement()) {
			for (String sql : sqls) {
				statement.execute(sql);
			}
		}
	}

	private List<List<Object>> rows(String table) throws Exception {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery("select * from " + table + " order by id")) {
			while (resultSet.next()) {
				List<Object> row = new ArrayList<Object>();
				for (int i = 1; i <= 7; i++) {
					row.add(resultSet.getObject(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private String export(DataExport export, String tableName) throws Exception {
		return export(export, tableName, "select * from item order by id");
	}

	private String export(DataExport export, String tableName, String query) throws Exception {
		StringWriter text = new StringWriter();
		try (SqlQueryResultSet resultSet = SqlSupport.query(connection, query)) {
			// Each export through this helper must write all three rows.
			assertEquals(3, export.execute(resultSet, tableName, new PrintWriter(text)));
		}
		return text.toString();
	}

	@Test
	void sqlExportRunsIntoCopy() throws Exception {
		for (int batchSize : new int[] { 0, 2 }) {
			DataExport export = ExportFactory.getInstance("sql");
			export.setBatchSize(batchSize);
			// H2 takes no time of day in a DATE literal, so the date column is left out
			String sql = export(export, "item_copy", "select id, qty, name, price, amount, seen from item order by id");
			// Batch size 0 must yield three inserts and batch size 2 must yield two; splitting on
			// the text and subtracting one counts them.
			assertEquals(batchSize == 0 ? 3 : 2, sql.split("insert into").length - 1);
			Path file = dir.resolve("copy" + batchSize + ".sql");
			Files.writeString(file, sql);
			execute("delete from item_copy", "runscript from '" + file + "'");
			List<List<Object>> expected = rows("item");
			// Index 5 is born, left out of the query, so the copy holds null there.
			expected.forEach(row -> row.set(5, null));
			assertEquals(expected, rows("item_copy"));
		}
	}

	@Test
	void csvExportReadsBack() throws Exception {
		DataExport export = ExportFactory.getInstance("csv");
		export.setNumberPattern("0.000");
		export.setDatePattern("yyyy/MM/dd");
		CSVReader reader = new CSVReader(new StringReader(export(export, "item")));
		// Names come upper case because H2 stores unquoted identifiers that way.
		assertEquals(Arrays.asList("ID", "QTY", "NAME", "PRICE", "AMOUNT", "BORN", "SEEN"), reader.getHeader());
		// The number pattern shows on price, 1.5 becoming "1.500", while qty and amount keep their
		// own text; the date pattern drops the time of seen.
		assertEquals(Arrays.asList("1", "10", "plain", "1.500", "12.30", "2020/01/02", "2020/01/02"), reader.read());
		// Null columns become empty fields, and the awkward string reads back whole.
		assertEquals(Arrays.asList("2", "", TRICKY, "", "", "", ""), reader.read());

		export.setHeader(false);
		// With the header off, the first record is already the row with id 1.
		assertEquals("1", new CSVReader(new StringReader(export(export, "item"))).read().get(0));
	}

	@Test
	void jsonExportWritesOneObjectPerRow() throws Exception {
		// Each object ends with a semicolon and CRLF, so splitting on that gives one JSON text per
		// row.
		String[] lines = export(ExportFactory.getInstance("json"), "item",
				"select id, qty, name, cast(price - 1.4 as real) as ratio, price / 15 as price from item order by id").split(";\r\n");
		Map<?, ?> row = new ObjectMapper().readValue(lines[1], Map.class);
		assertEquals(TRICKY, row.get("name"));
		assertNull(row.get("qty"));
		row = new ObjectMapper().readValue(lines[0], Map.class);
		// 1.5 / 15 and the real 1.5 - 1.4 are both expected as the string "0.1", not as a JSON
		// number.
		assertEquals("0.1", row.get("price"));
		assertEquals("0.1", row.get("ratio"));
	}

	@Test
	void backupWritesEveryTableUnlessLocked() throws Exception {
		// Writes one file per table, named by its stored upper-case name.
		Backup backup = new Backup(connection, null);
		backup.setDataExport(ExportFactory.getInstance("sql"));
		File target = dir.resolve("backup").toFile();
		backup.execute(target);
		assertEquals(Arrays.asList("ITEM.sql", "ITEM_COPY.sql"), sorted(target));

		File locked = dir.resolve("locked").toFile();
		locked.mkdirs();
		new File(locked, "LOCK").createNewFile();
		// A folder already holding a LOCK file is left as is, with nothing else written.
		backup.execute(locked);
		assertEquals(Arrays.asList("LOCK"), sorted(locked));
	}

	private static List<String> sorted(File folder) {
		List<String> names = new ArrayList<String>(Arrays.asList(folder.list()));
		names.sort(null);
		return names;
	}

	@Test
	void recoveryImportsTextDumps() throws Exception {
		File target = dir.toFile();
		try (SqlQueryResultSet resultSet = SqlSupport.query(connection, "select * from item order by id")) {
			ExportFactory.getInstance("txt").execute(resultSet, "item", new File(target, "item.txt"), false);
		}
		List<List<Object>> before = rows("item");
		// Changes the table so the restore must drop row 9 and bring the three dumped rows back.
		execute("delete from item", "insert into item(id) values (9)");
		Recovery.execute(connection, target);
		List<List<Object>> after = rows("item");
		assertEquals(3, after.size());
		assertEquals(before.get(0), after.get(0));
		assertEquals(TRICKY, after.get(1).get(2));
		// Row 2's null qty, price and seen come back as 0, 0.0 and the epoch, while its null
		// amount stays null.
		assertEquals(0L, after.get(1).get(1));
		assertEquals(0.0, after.get(1).get(3));
		assertNull(after.get(1).get(4));
		assertEquals(new Timestamp(0), after.get(1).get(6));
		// The LOCK file is gone after a restore.
		assertFalse(new File(target, "LOCK").exists());

		File bad = dir.resolve("bad").toFile();
		bad.mkdirs();
		// "abc" cannot be an int, so the restore fails; the message must name the file and the
		// lock must still be removed.
		Files.writeString(new File(bad, "item.txt").toPath(), "## x\n## item\nID:int\nabc\n");
		Exception error = assertThrows(Exception.class, () -> Recovery.execute(connection, bad));
		assertTrue(error.getMessage().contains("item.txt"));
		assertFalse(new File(bad, "LOCK").exists());
	}

	@Test
	void printHandlerPrintsAcceptedInsert() throws Exception {
		List<Column> columns = new ArrayList<Column>();
		for (String[] spec : new String[][] { { "ID", "int" }, { "NAME", "String" }, { "PRICE", "double" }, { "QTY", "long" } }) {
			Column column = new Column();
			column.setColumnName(spec[0]);
			column.setJavaTypeName(spec[1]);
			columns.add(column);
		}
		DataSet dataSet = new DataSet();
		dataSet.setValue("ID", "7");
		dataSet.setValue("NAME", "it's");
		dataSet.setValue("PRICE", "2.5");
		PrintHandler handler = new PrintHandler();
		handler.setTableName("item_copy");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The handler prints to System.out, so output is captured here and restored in finally
		// even if execute throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			handler.execute(columns, dataSet);
		} finally {
			System.setOut(out);
		}
		// Running the printed text as SQL shows it is a valid insert.
		execute(printed.toString("UTF-8").trim());
		List<Object> row = rows("item_copy").get(0);
		// QTY was never set, so it arrives as null; the single quote in it's survives.
		assertEquals(Arrays.asList(7, null, "it's", 2.5), row.subList(0, 4));
	}

	@Test
	void dialectReadsMetadata() throws Exception {
		Dialect dialect = Database.getDialect(connection);
		assertTrue(dialect instanceof H2Dialect);
		assertEquals("h2", dialect.getName());
		List<String> names = new ArrayList<String>();
		// Type TABLE only; both tables come back in upper case.
		for (Table table : dialect.getTableList(null, null, "%", new String[] { "TABLE" }, false)) {
			names.add(table.getTableName());
		}
		names.sort(null);
		assertEquals(Arrays.asList("ITEM", "ITEM_COPY"), names);
		List<String> types = new ArrayList<String>();
		for (Column column : dialect.getTable("item").getColumns()) {
			types.add(column.getJavaTypeName());
		}
		// In definition order, with date and timestamp both mapped to java.util.Date.
		assertEquals(Arrays.asList("int", "long", "String", "double", "java.math.BigDecimal", "java.util.Date", "java.util.Date"), types);
		assertNull(dialect.getTable("missing"));
		assertTrue(dialect.getDatabaseList(connection).contains(connection.getCatalog()));
	}

	@Test
	void mongoDocumentsExportAsCsv() throws Exception {
		List<Column> columns = new ArrayList<Column>();
		for (String[] spec : new String[][] { { "name", "String" }, { "qty", "int" } }) {
			Column column = new Column();
			column.setColumnName(spec[0]);
			column.setJavaTypeName(spec[1]);
			columns.add(column);
		}
		MongoQueryResultSet resultSet = new MongoQueryResultSet();
		resultSet.setColumns(columns);
		// The second document lacks qty, which becomes an empty last field.
		resultSet.setIterator(Arrays.asList(new Document("name", "x,y").append("qty", 3), new Document("name", "z")).iterator());
		StringWriter text = new StringWriter();
		assertEquals(2, new CsvDataExport().execute(resultSet, "docs", new PrintWriter(text)));
		// Line ends are normalised so the check does not depend on CRLF; "x,y" is quoted for its
		// comma.
		assertEquals("name,qty\n\"x,y\",3\nz,\n", text.toString().replace("\r\n", "\n"));
	}

	@Test
	void numberTransformWithoutFormat() {
		// Without a pattern a number is quoted like text, and null becomes the bare word NULL.
		assertEquals("'2.5'", new com.zalsabex.exchange.transform.NumberTransform().toString(2.5d));
		assertEquals("NULL", new com.zalsabex.exchange.transform.NumberTransform().toString(null));
		// 1.5 as a float still prints as exactly 1.5.
		assertEquals(new BigDecimal("1.5"), new BigDecimal(new com.zalsabex.exchange.transform.NumberTransform().toString(1.5f).replace("'", "")));
	}
}
