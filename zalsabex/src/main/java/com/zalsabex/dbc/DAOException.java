package com.zalsabex.dbc;

/**
 * Unchecked wrapper for errors raised while a DAO works, so callers need no throws clause.
 */
public class DAOException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * The original exception is kept as the cause.
	 */
	public DAOException(Throwable cause) {
		super(cause);
	}
}
