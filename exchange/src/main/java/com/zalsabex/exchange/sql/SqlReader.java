package com.zalsabex.exchange.sql;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * The SqlReader loads sql from an file, it will ignore invalid sql, such as comment, empty and the blank line.
 * The next() method will return the sql that ends with delimiter[;] or specified delimiter.
 */
public class SqlReader {

    private BufferedReader reader;//read from the file.
    private StringBuilder buffer;//used to hold the sql.
    private int line;//sql line number.
    private int startLine;//the first line of sql.
    private long readBytes;//the statics of total bytes read.
    private int maxSqlSize;//the configurable max sql size.
    private String delimiter = ";";

    /**
     * Constructor method.
     *
     * @param reader Reader.
     */
    public SqlReader(Reader reader) {
        if (reader instanceof BufferedReader) {
            this.reader = (BufferedReader) reader;
        } else {
            this.reader = new BufferedReader(reader);
        }

        this.line = 1;
        this.startLine = 1;
        this.readBytes = 0;
        // Statements longer than 64K characters make next() throw.
        this.maxSqlSize = DEFAULT_MAX_SQL_SIZE;
    }

    /**
     * Read next sql, continute trim invali sql.
     *
     * @return the sql, return null if not read.
     * @throws java.io.IOException IOException.
     */
    public String next() throws IOException {
        // Blank statements are skipped until a non-blank one is found or the input ends.
        String sql = read();
        if (sql == null) {
            return null;
        }

        if (buffer == null) {
            buffer = new StringBuilder();
        } else {
            buffer.setLength(0);
        }

        while (sql != null) {
            if (sql.length() > maxSqlSize) {
                // The error shows at most the first 512 characters of the statement.
                throw new RuntimeException("line: " + getStartLine() + ", the sql is too long: "
                        + sql.substring(0, Math.min(512, sql.length())));
            }

            if (isBlank(sql)) {
                sql = read();
                continue;
            }

            buffer.append(sql);
            break;
        }

        if (isBlank(buffer)) {
            return null;
        }
        return buffer.toString();
    }

    /**
     * Read sql from the resource.
     *
     * @return sql.
     * @throws java.io.IOException IOException.
     */
    private String read() throws IOException {
        // Reset first; it is set again to the line where the text really begins.
        startLine = line;

        String sql;
        String line = readLine();
        if (line == null) {
            return null;
        }

        while (line != null) {
            // Leading delimiter directives and comment or blank lines are consumed before the
            // statement starts.
            if (isDelimiter(line)) {
                line = readLine();
                break;
            }

            line = skipComment(line);
            if (isBlank(line)) {
                line = readLine();
                continue;
            }
            if (isDelimiter(line)) {
                line = readLine();
            }
            break;
        }

        boolean start = true;
        StringBuilder buffer = new StringBuilder();
        //read sql.
        while (line != null) {
            line = skipComment(line);
            //null is comment, therefor, continute read.
            if (line == null) {
                line = readLine();
                continue;
            }

            int index = findEnd(line, delimiter);
            if (index > -1) {
                append(buffer, line, 0, index);

                if (start && buffer.length() > 0) {
                    start = false;
                    // this.line has already moved past the line just read, so one is taken off.
                    startLine = this.line - 1;
                }
                break;
            } else {
                append(buffer, line, 0, line.length());

                if (start && buffer.length() > 0) {
                    start = false;
                    startLine = this.line - 1;
                }
            }

            line = readLine();
        }

        //strip the trailing line break.
        if (buffer.length() > 1) {
            buffer.setLength(buffer.length() - 2);
        }

        sql = buffer.toString();
        return sql;
    }

    protected String readLine() throws IOException {
        String line = reader.readLine();
        if (line != null) {
            // Counts characters without line terminators, so with multibyte text or CRLF endings
            // this is not an exact byte count.
            readBytes += line.length();
            this.line++;
        }
        return line;
    }

    /**
     * Append line to buffer: strip the line break.
     *
     * @param buffer StringBuilder.
     * @param line   String.
     * @param off    Start offset.
     * @param len    Length.
     * @return StringBuilder.
     */
    protected StringBuilder append(StringBuilder buffer, String line, int off, int len) {
        // Only the first line of a statement has its leading whitespace trimmed; later lines keep
        // their indentation.
        if (buffer.length() > 0) {
            buffer.append(line, off, len);
            buffer.append("\r\n");
            return buffer;
        }

        //find the first character that is not space character.
        int index;
        for (index = off; index < len; index++) {
            char ch = line.charAt(index);
            if (!Character.isWhitespace(ch)) {
                break;
            }
        }

        // A first line that is all whitespace adds nothing, which keeps the buffer empty and the
        // statement start unset.
        if (index < len) {
            buffer.append(line, index, len);
            buffer.append("\r\n");
        }
        return buffer;
    }

    /**
     * Comment:
     * 1: -- or #
     * 2: /*
     *
     * @param line 一行内容
     * @return the line without the leading comment, or null if the rest is comment.
     * @throws IOException IOException.
     */
    private String skipComment(String line) throws IOException {
        //去掉左边的空白字符
        int i = 0;
        int len = line.length();

        int style = 0;// 1: -- or #, 2: /*
        while (i < len) {
            char ch = line.charAt(i);
            // Any control character or space counts as whitespace here.
            if (ch <= 32) {
                i++;
            } else if (ch == '-' && (i + 1) < len && line.charAt(i + 1) == '-') {
                style = 1;
                break;
            } else if (ch == '/' && (i + 1) < len && line.charAt(i + 1) == '*') {
                style = 2;
                break;
            } else if (ch == '#') {
                style = 1;
                break;
            } else {
                break;
            }
        }

        if (style == 0) {
            return line;
        }
        if (style == 1) {
            // A line comment hides the whole line.
            return null;
        }

        //case: /*a*/ select * from dual;
        int index = -1;
        do {
            index = line.indexOf("*/");
            if (index > -1) {
                for (i = index + 2; i < line.length(); i++) {
                    char ch = line.charAt(i);
                    if (ch > 32) {
                        return line.substring(i);
                    }
                }
                return null;
            }

            line = readLine();
        } while (line != null);

        //not found "*/", return null;
        return null;
    }

    private boolean isDelimiter(String line) {
        int i = 0;
        int len = line.length();
        while (i < len) {
            if (line.charAt(i) > 32) {
                break;
            }
            i++;
        }

        String symbol = "delimiter";
        if (match(line, symbol, i)) {
            symbol = "delimiter";
        } else if (match(line, "-- @delimiter", i)) {
            symbol = "-- @delimiter";
        } else {
            return false;
        }

        // A keyword with nothing after it is not a directive.
        if (i + symbol.length() >= len) {
            return false;
        }

        char ch = Character.toLowerCase(line.charAt(i + symbol.length()));
        // A letter or digit right after the keyword means it is part of a longer word, e.g.
        // "delimiters".
        if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
            return false;
        }

        String delimiter = line.substring(i + symbol.length()).trim();
        if (delimiter.length() < 1) {
            return false;
        }

        this.delimiter = delimiter;
        return true;
    }

    private boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }

        int len = cs.length();
        if (len == 0) {
            return true;
        }

        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * test whether the string ends with specified substring.
     *
     * @param string
     * @param substring
     * @return the offset of the substring, or -1 if not found.
     */
    private int findEnd(String string, String substring) {
        int len = string.length();
        while (len > 0) {
            if (string.charAt(len - 1) > 32) {
                break;
            }
            len--;
        }

        // Returns the offset where the delimiter starts when it ends the line, ignoring trailing
        // whitespace; e.g. "a;  " with ";" gives 1.
        if (len <= 0 || len < substring.length()) {
            return -1;
        }

        int off = len - substring.length();
        if (match(string, substring, off)) {
            return off;
        }
        return -1;
    }

    //case insensitive.
    private boolean match(String line, String pattern, int off) {
        // Case-insensitive match of pattern at off; false when the line is too short for it.
        if ((line.length() - off) < pattern.length()) {
            return false;
        }

        for (int i = 0; i < pattern.length(); i++) {
            char a = Character.toUpperCase(line.charAt(off + i));
            char b = Character.toUpperCase(pattern.charAt(i));
            if (a != b) {
                return false;
            }
        }

        return true;
    }

    public int getStartLine() {
        return startLine;
    }

    public long getReadBytes() {
        return readBytes;
    }

    public void setReadBytes(long readBytes) {
        this.readBytes = readBytes;
    }

    public int getMaxSqlSize() {
        return maxSqlSize;
    }

    public void setMaxSqlSize(int maxSqlSize) {
        this.maxSqlSize = maxSqlSize;
    }

    private static final int DEFAULT_MAX_SQL_SIZE = 64 * 1024;
}
