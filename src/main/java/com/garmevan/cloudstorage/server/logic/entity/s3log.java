/*
 * Maps one operation record in the s3log table of the cloudstorage schema as a JPA entity. Each
 * record has a caller-supplied string id, a timestamp, a type, a usage amount stored as text, the
 * login it belongs to, notes and three free-form parameters. s3LogDAO fills and queries these
 * records, filtering on logTime and logType.
 */
package com.garmevan.cloudstorage.server.logic.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "s3log", schema = "cloudstorage")
@org.hibernate.annotations.Table(appliesTo = "s3log", comment = "Operation Logs")
public class s3log implements Serializable {

	private static final long serialVersionUID = -7424658283601161518L;
	
	
	/**
	 * Not generated: s3LogDAO.save copies the caller's id into this field before saving.
	 */
	@Id
	@Column(name = "ID")
	private String logId = null;
	
	/**
	 * Kept as a full timestamp so the range queries in s3LogDAO can compare and sort on date and
	 * time together.
	 */
	@Column(name = "LOGTIME")
	@Temporal(TemporalType.TIMESTAMP)
	private Date logTime;
	
	@Column(name = "TYPE")
	private String logType;
	
	/**
	 * Text rather than a number, so the range and type queries cannot compare amounts numerically;
	 * s3LogDAO writes it as Long.toString output.
	 */
	@Column(name = "DATAUSAGE")
	private String logAmount;
	
	@Column(name = "LOGIN")
	private String logLogin;
	
	@Column(name = "NOTES")
	private String logNotes;
	
	/**
	 * Free-form values the caller passes to s3LogDAO.save; this class gives them no meaning.
	 */
	@Column(name = "PARAM1")
	private String logParam1;
	
	@Column(name = "PARAM2")
	private String logParam2;
	
	@Column(name = "PARAM3")
	private String logParam3;

	/**
	 * Prints every field one per line, with the time last; unset fields show as the text null.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
        b.append("{\n").append("LOG_ID=").append(logId).append("\n");
        b.append("LOG_TYPE=").append(logType).append("\n");
        b.append("LOG_AMOUNT=").append(logAmount).append("\n");
        b.append("LOG_LOGIN=").append(logLogin).append("\n");
        b.append("LOG_NOTES=").append(logNotes).append("\n");
        b.append("LOG_PARAM_1=").append(logParam1).append("\n");
        b.append("LOG_PARAM_2=").append(logParam2).append("\n");
        b.append("LOG_PARAM_3=").append(logParam3).append("\n");
        b.append("LOG_TIME=").append(logTime).append("\n");
		b.append("}");
		return b.toString();
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public Date getLogTime() {
		return logTime;
	}

	public void setLogTime(Date logTime) {
		this.logTime = logTime;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getLogAmount() {
		return logAmount;
	}

	public void setLogAmount(String logAmount) {
		this.logAmount = logAmount;
	}

	public String getLogLogin() {
		return logLogin;
	}

	public void setLogLogin(String logLogin) {
		this.logLogin = logLogin;
	}

	public String getLogNotes() {
		return logNotes;
	}

	public void setLogNotes(String logNotes) {
		this.logNotes = logNotes;
	}

	public String getLogParam1() {
		return logParam1;
	}

	public void setLogParam1(String logParam1) {
		this.logParam1 = logParam1;
	}

	public String getLogParam2() {
		return logParam2;
	}

	public void setLogParam2(String logParam2) {
		this.logParam2 = logParam2;
	}

	public String getLogParam3() {
		return logParam3;
	}

	public void setLogParam3(String logParam3) {
		this.logParam3 = logParam3;
	}

}
