/*
 * DAO for User rows with Long keys over a caller's connection, plus a helper that builds a seeded
 * in-memory database per name.
 */
package com.zalsabex.dbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class UserDao extends Dao<User, Long> {
	public UserDao(Connection connection) {
		super(connection);
	}

	/** A fresh in-memory database with a users table holding ann (20), bob (30) and cid (40). */
	public static Connection open(String name) throws SQLException {
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + name);
		try (Statement statement = connection.createStatement()) {
			statement.execute("create table users(id bigint auto_increment primary key, user_name varchar(50), age int)");
			// Inserted in this order into a fresh table, so ann, bob and cid get ids 1, 2 and 3.
			statement.execute("insert into users(user_name, age) values ('ann', 20), ('bob', 30), ('cid', 40)");
		}
		return connection;
	}
}
