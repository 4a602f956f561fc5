/*
 * Tests two parsers: the export script reader, on its options, comments, custom delimiter and
 * errors, and the CSV reader, on quoting, comments, blank lines and escapes.
 */
package com.zalsabex.exchange;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsabex.exchange.csv.CSVReader;
import com.zalsabex.exchange.sql.ExportReader;
import com.zalsabex.exchange.sql.command.Export;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ScriptTest {
	@Test
	void exportReaderReadsCommands() throws Exception {
		// Lines starting with "--" or "#" are skipped, and "delimiter $$" makes $$ end the second
		// command instead of a semicolon.
		String script = "-- items\n"
				+ "export -t item -f csv -h -b 100 -c UTF-8 -o 'my items.csv' -D sep=x select * from item where name <> 'x';\n"
				+ "# next one\n"
				+ "delimiter $$\n"
				+ "export -f sql -h false -o \"b.sql\" -s select id\nfrom item$$\n";
		ExportReader reader = new ExportReader(new StringReader(script));
		Export first = reader.next();
		assertEquals("item", first.getTableName());
		assertEquals("csv", first.getFormat());
		// A bare -h means true; the second command's "-h false" turns it off.
		assertTrue(first.getHeader());
		assertEquals(100, first.getBatchSize());
		assertEquals("UTF-8", first.getCharset());
		assertEquals("my items.csv", first.getOutput());
		assertEquals("x", first.getProperties().get("sep"));
		assertEquals("select * from item where name <> 'x'", first.getSql().trim());

		Export second = reader.next();
		assertEquals("sql", second.getFormat());
		assertFalse(second.getHeader());
		assertEquals("b.sql", second.getOutput());
		// The query may span lines; whitespace is normalised before comparing.
		assertEquals("select id from item", second.getSql().trim().replaceAll("\\s+", " "));
		assertNull(reader.next());

		// A command other than export, a non-numeric batch size and an unknown option are each
		// rejected.
		IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> ExportReader.parse("import -t a select 1"));
		assertTrue(error.getMessage().startsWith("Usage"));
		assertThrows(IllegalArgumentException.class, () -> ExportReader.parse("export -b many select 1"));
		assertThrows(IllegalArgumentException.class, () -> ExportReader.parse("export -z select 1"));
	}

	@Test
	void csvReaderRules() throws Exception {
		CSVReader reader = new CSVReader(new StringReader("a,  \"b,c\",\"d\"\"e\"\r\n# comment\n\n\"multi\nline\",x\r\n"));
		// Space before an opening quote is dropped, a doubled quote inside quotes is one quote,
		// and the comment and blank lines yield no record.
		assertEquals(Arrays.asList("a", "b,c", "d\"e"), reader.read());
		assertEquals(Arrays.asList("multi\nline", "x"), reader.read());
		assertNull(reader.read());
		reader = new CSVReader(new StringReader("a,#b,c\r\n\r\n\"d\",\ne,"));
		// A # inside a record is plain text, not a comment.
		assertEquals(Arrays.asList("a", "#b", "c"), reader.read());
		assertEquals(Arrays.asList("d", ""), reader.read());
		// A trailing comma yields an empty last field, even on a last line with no line end.
		assertEquals(Arrays.asList("e", ""), reader.read());
		assertNull(reader.read());

		CSVReader escaped = new CSVReader(new StringReader("\"a\\tb\\\\\"\n"));
		escaped.setUnescape(true);
		// With unescape on, \t becomes a tab and a doubled backslash becomes one.
		assertEquals(Arrays.asList("a\tb\\"), escaped.read());
		// Text after a closing quote is an error.
		assertThrows(RuntimeException.class, () -> new CSVReader(new StringReader("\"a\"b,c\n")).read());
	}
}
