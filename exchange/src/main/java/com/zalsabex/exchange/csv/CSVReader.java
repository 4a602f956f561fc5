package com.zalsabex.exchange.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * CSV文件的读取类
 * 
 */
public class CSVReader {
	/**行号*/
	private int lineNumber;
	/**列号*/
	private int columnNumber;
	/**已读取的字节数*/
	private long readBytes;
	/**文件的读取流*/
	private BufferedReader reader;
	/**分隔符（默认：逗号）*/
	private char separator;
	/**字符串包含符（默认：引号）*/
	private char     quote;
	/**是否反转义（默认：false）*/
	private boolean unescape;
	
	/**文件结束标志*/
	private static final int EOF = -1;

	/**
	 * 构造函数（初使化流和默认参数）
	 * 
	 * @param reader
	 */
	public CSVReader(Reader reader) {
		// lineNumber starts at 1 and is raised on every '\n' that is read.
		this.reader = getBufferedReader(reader);
		this.lineNumber = 1;
		this.quote     = '"';
		this.separator = ',';
		this.unescape  = false;
	}
	
	/**
	 * 读取文件的头
	 * 
	 * @return
	 * @throws IOException
	 */
	public List<String> getHeader() throws IOException {
		return this.read();
	}

	/**
	 * 读技下一行的数据，并按分隔符分为一列一列（非空）
	 * 
	 * @return
	 * @throws IOException
	 */
	public List<String> read() throws IOException {
		// Blank lines and comment lines give empty lists and are skipped here. Null means end of
		// input.
		List<String> list = null;
		while ((list = this.readRecord()) != null) {
			if (!list.isEmpty()) {
				return list;
			}
		}
		return null;
	}

	/**
	 * 读取一行数据，空行或注释行返回空列表，文件结束返回null
	 * 
	 * @return
	 * @throws IOException
	 */
	private List<String> readRecord() throws IOException {
		// Parses one record. Leading spaces of each field are dropped. A '#' at the start of a
		// record skips the rest of the line. A doubled quote inside a quoted field gives one literal
		// quote.
		int c = this.next();
		if (c == EOF) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		StringBuilder buffer = new StringBuilder();
		while (c != EOF) {
			while (c == ' ') {
				c = this.next();
				if (c == EOF) {
					break;
				}
			}

			// 读取到-1（文件结束符）时，退出
			if (c == EOF) {
				break;
			}

			// 跳过注释
			if (c == '#' && list.isEmpty()) {
				this.skip();
				c = this.next();
				continue;
			}

			// 字段处于字符串包含符引起来
			if (c == this.quote) {
				c = this.next(); // 不输出字符串包含符
				
				while (c != EOF) {
					if (c != this.quote) {
						// Backslash escapes are decoded only when unescape is on. An unknown
						// escape is written as the quote character.
						if (c == '\\' && this.unescape) {
							 //反转义
							c = this.next();

							if (c == '\\') {
								buffer.append('\\');
							} else if (c == '\"') {
								buffer.append('\"');
							} else if (c == 'b') {
								buffer.append('\b');
							} else if (c == 'f') {
								buffer.append('\f');
							} else if (c == 't') {
								buffer.append('\t');
							} else if (c == 'r') {
								buffer.append('\r');
							} else if (c == 'n') {
								buffer.append('\n');
							} else { 
								if (c == EOF) { // 如果最后一位是反斜杠
									break;
								}
								
								buffer.append(this.quote);// 不支持的转义字符，以字符串包含符输出
							}

							c = this.next();
							continue;
						}

						buffer.append((char) c);
						c = this.next();
						continue;
					}

					c = this.next(); // 忽略第一个字符串包含字符
					if (c != this.quote) {
						break;
					}

					// 第二个字符串可以是一个字符串包含字符（转义输出）
					buffer.append(this.quote);
					c = this.next();
				}

				// 如果不是逗号或行尾或文件结束，跳到逗号处
				// 每列数据结束标志为：逗号，行尾或文件结束（普通字符串，非包含字符串）
				while (c != EOF && c != this.separator && c != '\n') {
					// After a closing quote only whitespace (chars up to ' ') may come before the
					// separator or newline. Any other char throws, with its line and column.
					if (c > ' ') {
						throw new RuntimeException("unexpect char[" + this.lineNumber + ", " + this.columnNumber + "]: " + (char) c);
					}

					c = this.next();
				}

				// 保存列值到结果集
				list.add(buffer.toString());
				buffer.setLength(0);
				// 行尾或文件结束
				if (c == '\n') {
					break; 
				} else if (c != EOF) {
					c = this.next();// 跳过逗号
					// a separator at the line end is followed by an empty field
					if (c == '\n' || c == EOF) {
						list.add("");
					}
				}
			} else { // 字段是一个正常的普通字符串
				// 读到换行符时
				if (c == '\n') {
					break;
				}

				boolean separated = false;
				while (c != EOF) {
					if (c == this.separator) {// 逗号
						c = this.next();
						separated = true;
						break;
					} else if (c == '\n') {//换行符
						break;
					}

					// '\r' is dropped so that CRLF line endings leave no trailing '\r' on the last
					// unquoted field.
					if (c != '\r') {//回车直接丢弃
						buffer.append((char) c);
					}
					c = this.next();
				}
				
				// a line of nothing but '\r' is blank, as an empty line is
				if (!separated && list.isEmpty() && buffer.length() == 0) {
					break;
				}

				// 保存列值到结果集
				list.add(buffer.toString());
				buffer.setLength(0);
				if (separated && (c == '\n' || c == EOF)) {
					list.add("");
				}
			}
		}

		// 最终没有列数据（文件结束）退出
		if (c == EOF && list.isEmpty()) {
			return null;
		}

		return list;
	}

	/***
	 * 读取下一个字符
	 * 
	 * @return
	 * @throws IOException
	 */
	private int next() throws IOException {
		int c = this.reader.read();
		// 文件结束
		if (c == EOF) {
			return c;	
		}
		//行尾
		if (c == '\n') {
			this.lineNumber++;
			this.columnNumber = 0;
		} else {
			this.columnNumber++;
		}
		// 计算字符所占的长度
		if (c < 0x100) {
			this.readBytes += 1;
		} else {
			this.readBytes += 2;
		}

		return c;
	}

	/**
	 * 跳过一行数据
	 * 
	 * @throws IOException
	 */
	private void skip() throws IOException {
		int c = 0;
		while ((c = this.next()) != EOF) {
			if (c == '\n') {
				return;
			}
		}
	}

	/**
	 * 测试,字段分隔符，字符包含符不能一样
	 * 
	 * @return
	 */
	protected boolean test() {
		// The quote and the separator must be non-zero and must differ. Otherwise a quoted field
		// could not be told apart from a field boundary.
		if (this.quote <= '\0' || this.separator <= '\0') {
			return false;
		}

		return this.quote != this.separator;
	}

	public boolean getUnescape() {
		return unescape;
	}

	/**
	 * 是否对包含字符中的内容进行反转义（默认：false）
	 * @param unescape
	 */
	public void setUnescape(boolean unescape) {
		this.unescape = unescape;
	}

	public char getQuote() {
		return quote;
	}
	/**
	 * 设置字符包含符（默认：双引号"）
	 * @param quote
	 */
	public void setQuote(char quote) {
		this.quote = quote;
	}

	public char getSeparator() {
		return separator;
	}
	/**
	 * 设置字符串分隔符（默认：逗号,，不能与字符包含符一致）
	 * @param separator
	 */
	public void setSeparator(char separator) {
		this.separator = separator;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public long getReadBytes() {
		return readBytes;
	}

	public void setReadBytes(long readBytes) {
		this.readBytes = readBytes;
	}
	
	/**
	 * 转换为字符读取流（增加缓存功能）
	 * @param reader
	 * @return
	 */
	public BufferedReader getBufferedReader(Reader reader) {
		// An existing BufferedReader is used as it is, so it is not wrapped twice.
		if(reader instanceof BufferedReader) {
			return (BufferedReader) reader;
		}
		return new BufferedReader(reader);
	}
	
	/**
	 * 关闭读取流
	 */
	public void close() {
		if(this.reader != null) {
			try {
				this.reader.close() ;
			} catch (IOException e) {
			}
		}
	}
}
