package com.zalsabex.dbc.parser;

/**
 * A cursor over a string for the where-template parser; read and peek give -1 past the end.
 */
public class StringStream {
	private String source;
	private int position;

	public StringStream(String source) {
		this.source = source;
	}

	public int read() {
		// Returned as an int so that -1 can mark the end.
		return position < source.length() ? source.charAt(position++) : -1;
	}

	/**
	 * Fills the buffer from the stream and returns how many chars were read.
	 */
	public int read(char[] cbuf) {
		// Reads at most cbuf.length chars; near the end fewer are copied and the rest of cbuf
		// keeps what it held, and at the end it returns 0.
		int count = Math.min(cbuf.length, source.length() - position);
		source.getChars(position, position + count, cbuf, 0);
		position += count;
		return count;
	}

	public void back() {
		back(1);
	}

	public void back(int n) {
		position = Math.max(0, position - n);
	}

	public int peek() {
		return peek(0);
	}

	/**
	 * The char at offset from the current position: peek(-1) is the last char read.
	 */
	public int peek(int offset) {
		int i = position + offset;
		return i >= 0 && i < source.length() ? source.charAt(i) : -1;
	}

	public void skipWhitespace() {
		while (position < source.length() && Character.isWhitespace(source.charAt(position))) {
			position++;
		}
	}

	/**
	 * Consumes text and returns it when it comes next; otherwise returns the chars that stand there
	 * instead, without consuming them.
	 */
	public String tryread(String text, boolean ignoreCase) {
		// end is clipped to the string length, so near the end the returned text is shorter than
		// text and cannot match.
		int end = Math.min(source.length(), position + text.length());
		String next = source.substring(position, end);
		if (ignoreCase ? next.equalsIgnoreCase(text) : next.equals(text)) {
			position = end;
			return text;
		}
		return next;
	}

	public int getPosition() {
		return position;
	}

	public String getRemain() {
		return source.substring(position);
	}
}
