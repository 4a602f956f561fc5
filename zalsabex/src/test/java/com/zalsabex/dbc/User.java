/*
 * Serializable test bean whose userName and age properties are filled from the users table's
 * user_name and age columns and read by bean-based where templates; the two-argument constructor
 * leaves id null.
 */
package com.zalsabex.dbc;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String userName;
	private Integer age;

	public User() {
	}
	public User(String userName, Integer age) {
		this.userName = userName;
		this.age = age;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Integer getAge() {
		return age;
	}
	public void setAge(Integer age) {
		this.age = age;
	}
}
