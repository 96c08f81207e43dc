package com.lidroid.xutils.exception;

/** Stand-in for xUtils' database error: wraps any SQLite failure of DbUtils. */
public class DbException extends Exception {

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
