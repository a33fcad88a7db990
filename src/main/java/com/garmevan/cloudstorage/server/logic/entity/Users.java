/*
 * Maps one account in the USERS table of the cloudstorage schema as a JPA entity. An account holds
 * a name, a password, an access key and secure key pair, an email address, a storage quota and a
 * monitoring setting. The database assigns the numeric id when the row is first saved. toString
 * prints the account for logging with the password and secure key masked.
 */
package com.garmevan.cloudstorage.server.logic.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Declares a generator named SEQ_USERS that the id mapping below refers to by name.
 */
@SequenceGenerator(name = "SEQ_USERS", sequenceName = "TAB_USERS_SEQ")
@Entity
@Table(name = "USERS", schema = "cloudstorage")
@org.hibernate.annotations.Table(appliesTo = "USERS", comment = "Users mappings.")
public class Users implements Serializable {
	private static final long serialVersionUID = 4136905777600170376L;
	/**
	 * With IDENTITY the database fills the key on insert, so userId stays null on a new object
	 * until it is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY, generator = "SEQ_USERS")
	@Column(name = "USER_ID", precision = 0)
	private Long userId = null;
	@Column(name = "USER_NAME")
	private String userName;
	@Column(name = "USER_PASS")
	private String userPass;
	@Column(name = "USER_MAPPING")
	private String userMapping;
	@Column(name = "USER_NOTES")
	private String userNotes;
	
	@Column(name = "USER_CREATED")
	private Date userCreated;
	
	@Column(name = "USER_STATUS")
	private String userStatus;
	
	/**
	 * This key and the secure key below together identify a caller in
	 * UsersDAO.findUserByAccessKeyAndSecureSecureKey.
	 */
	@Column(name = "USER_ACCESS_KEY")
	private String userAccessKey;

	@Column(name = "USER_SECURE_KEY")
	private String userSecureKey;
	
	@Column(name = "email")
	private String email;
	
	/**
	 * A quota in bytes; UsersDAO.createUser stores whatever value it is given here, and
	 * UsersDAO.save passes 20 GiB for new accounts.
	 */
	@Column(name = "maxStorage")
	private Long maxStorage;
	@Column(name = "monitorSetting")
	private String monitorSetting;

	/**
	 * Prints one field per line but leaves out email, maxStorage and monitorSetting.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("{\n").append("USER_ID=").append(userId).append("\n");
		b.append("USER_NAME=").append(userName).append("\n");
		// A set password prints as six asterisks, and an unset one prints as the text null, so the
		// output shows only whether a value exists.
		b.append("USER_PASS=").append(userPass == null ? null : "******").append("\n");
		b.append("USER_MAPPING=").append(userMapping).append("\n");
        b.append("USER_NOTES=").append(userNotes).append("\n");
        b.append("USER_CREATED=").append(userCreated).append("\n");
        b.append("USER_STATUS=").append(userStatus).append("\n");
        b.append("USER_ACCESS_KEY=").append(userAccessKey).append("\n");
        b.append("USER_SECURE_KEY=").append(userSecureKey == null ? null : "******").append("\n");
        b.append("}");
		return b.toString();
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public String getUserMapping() {
		return userMapping;
	}

	public void setUserMapping(String userMapping) {
		this.userMapping = userMapping;
	}

	public String getUserNotes() {
		return userNotes;
	}

	public void setUserNotes(String userNotes) {
		this.userNotes = userNotes;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public Date getUserCreated() {
		return userCreated;
	}

	public void setUserCreated(Date userCreated) {
		this.userCreated = userCreated;
	}

	public String getUserAccessKey() {
		return userAccessKey;
	}

	public void setUserAccessKey(String userAccessKey) {
		this.userAccessKey = userAccessKey;
	}

	public String getUserSecureKey() {
		return userSecureKey;
	}

	public void setUserSecureKey(String userSecureKey) {
		this.userSecureKey = userSecureKey;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Long getMaxStorage() {
		return maxStorage;
	}

	public void setMaxStorage(Long maxStorage) {
		this.maxStorage = maxStorage;
	}

	public String getMonitorSetting() {
		return monitorSetting;
	}

	public void setMonitorSetting(String monitorSetting) {
		this.monitorSetting = monitorSetting;
	}

}
