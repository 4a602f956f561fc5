/*
 * Turns each statement from a SqlReader into an Export command. next pulls one statement, and
 * parse splits it into option tokens up to the first select or -s; the remaining text becomes the
 * SQL. Quoted tokens go through getString, which unescapes backslash sequences. getExport maps the
 * option tokens onto Export setters and throws IllegalArgumentException, usually carrying the
 * usage text, on bad input. Start line and read count are passed through from SqlReader so callers
 * can report position.
 */
package com.zalsabex.exchange.sql;

import com.zalsabex.exchange.sql.command.Export;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ExportReader {

    private SqlReader sqlReader;

    /**
     * Statement splitting, delimiter changes and comment skipping are left to SqlReader; this
     * class only parses what it returns.
     */
    public ExportReader(Reader reader) {
        this.sqlReader = new SqlReader(reader);
    }

    /**
     * Read next export command, skipping invalid sql.
     *
     * @return the export command, return null if not read.
     * @throws IOException IOException.
     */
    public Export next() throws IOException {
        String command = sqlReader.next();
        if (command == null) {
            return null;
        }

        return parse(command);
    }

    /**
     * @return the line that the sql starts.
     */
    public int getStartLine() {
        // Reflects the statement most recently returned by next.
        return sqlReader.getStartLine();
    }

    /**
     * @return the bytes that the sql have read.
     */
    public long getReadBytes() {
        // SqlReader adds each line's character count without its line break, so this is a
        // character total rather than an encoded byte count.
        return sqlReader.getReadBytes();
    }

    /**
     * Splits tokens on whitespace; a token that opens with a quote is read to the matching quote
     * instead. Scanning stops at the first token equal to select in any case, which is kept as the
     * start of the SQL, or at -s, which is dropped. Example: "export -t t1 -o a.sql select * from
     * t1" gives args [export, -t, t1, -o, a.sql] and SQL "select * from t1".
     */
    public static Export parse(String command) {
        StringBuilder buffer = new StringBuilder();
        StringReader reader = new StringReader(command);
        List<String> args = new ArrayList<String>();
        String opt = null;

        try {
            int ch = 0;
            while ((ch = reader.read()) > -1) {
                if (Character.isWhitespace(ch)) {
                    continue;
                }

                // Quoted tokens are compared just like bare ones, so a quoted select still ends
                // option scanning; getString consumes the closing quote, and the following
                // whitespace is skipped on the next pass.
                if (ch == '\'' || ch == '\"') {
                    opt = getString(reader, ch);
                } else {
                    buffer.append((char) ch);

                    // The whitespace that ends a bare token is consumed and not kept, so the SQL
                    // after select starts at its next character.
                    while ((ch = reader.read()) > -1) {
                        if (Character.isWhitespace(ch)) {
                            break;
                        }
                        buffer.append((char) ch);
                    }
                    opt = buffer.toString();
                    // The buffer is cleared for reuse; it keeps content only after select, where
                    // it seeds the SQL text.
                    buffer.setLength(0);
                }

                // select is matched case-insensitively, but -s must match exactly.
                if (opt.equalsIgnoreCase("select")) {
                    buffer.append(opt);
                    buffer.append(" ");
                    break;
                } else if (opt.equals("-s")) {
                    break;
                } else {
                    args.add(opt);
                }
            }

            //SQL
            while ((ch = reader.read()) > -1) {
                buffer.append((char) ch);
            }

            String[] param = new String[args.size()];
            args.toArray(param);

            // getExport validates the tokens; the raw command is stored alongside the extracted
            // SQL.
            Export export = getExport(param);
            export.setCommand(command);
            export.setSql(buffer.toString());

            return export;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads up to the closing quote q, which is consumed; an unterminated string runs to the end
     * of input. Backslash escapes follow Java-style letters, \v becomes a space, and an unknown
     * escape such as \x keeps both characters.
     */
    private static String getString(StringReader reader, int q) throws IOException {
        int ch = 0;
        StringBuilder buffer = new StringBuilder();
        while ((ch = reader.read()) > -1 && ch != q) {
            if (ch == '\\') {
                ch = reader.read();
                // A backslash at the very end is kept as it is, then stops.
                if (ch < 0) {
                    buffer.append('\\');

                    break;
                }

                switch (ch) {
                    case '\\':
                        buffer.append('\\');
                        break;
                    case 'n':
                        buffer.append('\n');
                        break;
                    case 't':
                        buffer.append('\t');
                        break;
                    case '\'':
                        buffer.append("'");
                        break;
                    case '\"':
                        buffer.append('\"');
                        break;
                    case 'b':
                        buffer.append('\b');
                        break;
                    case 'f':
                        buffer.append('\f');
                        break;
                    case 'u':
                        char[] utf16 = new char[4];
                        reader.read(utf16);
                        buffer.append((char) Integer.parseInt(new String(utf16), 16));
                        break;
                    case 'v':
                        buffer.append(' ');
                        break;
                    case 'r':
                        buffer.append('\r');
                        break;
                    default:
                        buffer.append('\\');
                        buffer.append((char) ch);
                        break;
                }
            } else {
                buffer.append((char) ch);
            }
        }

        return buffer.toString();
    }

    /**
     * args[0] must equal export in any case; the remaining tokens are options read left to right,
     * most taking the next token as their value. -h alone turns the header on; a following token
     * not starting with - is consumed as its value, and only "true" keeps it on. Tokens after -s
     * are ignored.
     */
    public static Export getExport(String[] args) {
        if (args == null || args.length < 1) {
            throw new IllegalArgumentException(USAGE);
        }

        String command = args[0];
        if (!command.equalsIgnoreCase("export")) {
            throw new IllegalArgumentException(USAGE);
        }

        Export export = new Export();
        try {
            for (int i = 1; i < args.length; i++) {
                if ("-t".equals(args[i])) {
                    // A value-taking flag given as the last token makes args[i + 1] throw
                    // ArrayIndexOutOfBoundsException, which the catch turns into the usage error.
                    export.setTableName(args[i + 1]);
                    i++;
                } else if ("-f".equals(args[i])) {
                    export.setFormat(args[i + 1]);
                    i++;
                } else if ("-h".equals(args[i])) {
                    export.setHeader(true);

                    if (i + 1 < args.length) {
                        if (!args[i + 1].startsWith("-")) {
                            if (args[i + 1].equals("true")) {
                                export.setHeader(true);
                            } else {
                                export.setHeader(false);
                            }
                            i++;
                        }
                    }
                } else if ("-b".equals(args[i])) {
                    // A non-numeric batch size throws NumberFormatException, a subclass of
                    // IllegalArgumentException, so it passes through the catch without the usage
                    // text.
                    export.setBatchSize(Integer.parseInt(args[i + 1]));
                    i++;
                } else if ("-c".equals(args[i])) {
                    export.setCharset(args[i + 1]);
                    i++;
                } else if ("-o".equals(args[i])) {
                    export.setOutput(args[i + 1]);
                    i++;
                } else if ("-D".equals(args[i])) {
                    setProperty(export, args[i + 1]);
                    i++;
                } else if ("-s".equals(args[i])) {
                    return export;
                } else {
                    throw new IllegalArgumentException("UnsupportOptionException, unknown option: " + args[i]);
                }
            }

            return export;
        } catch (Exception err) {
            if (err instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) err;
            }

            throw new IllegalArgumentException(USAGE, err);
        }
    }

    /**
     * Splits a -D token at the first =, trimming only the key; for "a=b=c" the key is "a" and the
     * value "b=c", and "a=" gives an empty value. Tokens without = or with a blank key are
     * ignored.
     */
    private static void setProperty(Export export, String param) {
        if (param == null) {
            return;
        }

        String key = null;
        String value = null;
        int index = param.indexOf('=');

        if (index > -1) {
            key = param.substring(0, index).trim();
            value = param.substring(index + 1);

            if (key.length() > 0) {
                export.setProperty(key, value);
            }
        }
    }

    /**
     * Builds the message attached to usage errors, with CRLF line endings.
     */
    private static String getUsage() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Usage: \r\n");
        buffer.append("export [-t mytable] [-f sql | csv | txt] [-h] [-b 1000] -o mytable.sql\r\n");
        buffer.append("select * from mytable where a = 1;\r\n");

        buffer.append("-t table name\r\n");
        buffer.append("-f format, [sql | csv | txt]\r\n");
        buffer.append("-h table header\r\n");
        buffer.append("-b batch size\r\n");
        buffer.append("-o output file\r\n\r\n");

        buffer.append("\r\n");

        buffer.append("Example:\r\n");
        buffer.append("export -t mytable -f sql -b 1000 -o mytable.sql\r\n");
        buffer.append("select * from mytable where a = 1;\r\n");

        return buffer.toString();
    }

    /**
     * Built once at class initialisation, which completes before any static method runs, so
     * getExport always finds it set.
     */
    private static final String USAGE = getUsage();
}
