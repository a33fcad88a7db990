/*
 * Maps a database table of key/value settings through JPA annotations. Each row pairs a unique
 * PROP_KEY with a string PROP_VALUE; the ID is assigned by the database.
 */
package com.garmevan.cloudstorage.server.logic.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One named setting, such as lastCacheUpdate.
 */
@Entity
@Table(name = "properties")
public class Properties implements Serializable {

	private static final long serialVersionUID = -4731187049322465220L;

	/**
	 * Generated by the database's identity column on insert, so it stays null until the entity is
	 * saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	private Long id = null;

	/**
	 * The unique constraint means a second row with the same key fails on insert instead of
	 * creating a duplicate setting.
	 */
	@Column(name = "PROP_KEY", unique = true)
	private String key;

	@Column(name = "PROP_VALUE")
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
