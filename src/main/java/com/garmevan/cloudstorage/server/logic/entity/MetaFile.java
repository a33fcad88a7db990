/*
 * Hibernate/JPA entity for one stored file's metadata, mapped to table META_FILE in schema
 * cloudstorage. It records where the file lives as protocol, host, port and URI. It also holds
 * size, type, owner, a public flag, modification date, notes, status and link. Every field has a
 * plain getter and setter, and toString prints the explicitly mapped columns one per line.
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@SequenceGenerator(name = "SEQ_META", sequenceName = "TAB_META_SEQ")
@Entity
@Table(name = "META_FILE" , schema="cloudstorage")
@org.hibernate.annotations.Table(appliesTo = "META_FILE", comment = "Meta data of files.")
public class MetaFile implements Serializable{

	private static final long serialVersionUID = 4268548033322105601L;

	/**
	 * fileId stays null until the database assigns it through an identity column on insert;
	 * Hibernate reads a null id as a not-yet-saved row.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY, generator="SEQ_META")	
	@Column(name = "FILE_ID", precision = 0)
	private Long fileId = null;	
	
	@Column(name="FILE_HOST")
	private String fileHost;
	
	private String fileName;
	
	@Column(name="FILE_PORT")
	private String filePort;
	
	@Column(name="FILE_PROTOCOL")
	private String fileProtocol;
	
	@Column(name="FILE_URI")
	private String fileUri;
	
	/**
	 * Long rather than long, so a row may have no size.
	 */
	@Column(name="FILE_SIZE")
	private Long fileSize;
	
	@Column(name="FILE_TYPE")
	private String fileType;
	
	@Column(name="FILE_OWNER")
	private String fileOwner;
	
	@Column(name="FILE_PUBLIC")
	private String filePublic;
	
	/**
	 * TemporalType.DATE stores only the calendar date; the time of day on this Date is lost once
	 * the row is saved and reloaded.
	 */
	@Column(name="FILE_MODIFIED")
	@Temporal(TemporalType.DATE)
	private Date fileModified;
	
	@Column(name="FILE_NOTES")
	private String fileNotes;
	
	@Column(name="FILE_STATUS")
	private String fileStatus;
	
	@Column(name="FILE_LINK")
	private String fileLink;
	
	/**
	 * This field is also persisted under a default column name, like fileName.
	 */
	private String H_file_ID;
	
	/**
	 * Leaves out fileName and H_file_ID; unset values print as null.
	 */
	public String toString() {
		return "{\n" + "FILE_ID="+fileId+"\n" + "FILE_PROTOCOL="+fileProtocol+"\n"
				+ "FILE_HOST="+fileHost+"\n" + "FILE_PORT="+filePort+"\n"
				+ "FILE_URI="+fileUri+"\n" + "FILE_SIZE="+fileSize+"\n"
				+ "FILE_TYPE="+fileType+"\n" + "FILE_OWNER="+fileOwner+"\n"
				+ "FILE_PUBLIC="+filePublic+"\n" + "FILE_MODIFIED="+fileModified+"\n"
				+ "FILE_NOTES="+fileNotes+"\n" + "FILE_STATUS="+fileStatus+"\n"
				+ "FILE_LINK="+fileLink+"\n" + "}";
	}
	
	public Long getFileId() {
		return fileId;
	}
	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}
	public String getFileHost() {
		return fileHost;
	}
	public void setFileHost(String fileHost) {
		this.fileHost = fileHost;
	}
	public String getFileUri() {
		return fileUri;
	}
	public void setFileUri(String fileUri) {
		this.fileUri = fileUri;
	}
	public Long getFileSize() {
		return fileSize;
	}
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}
	public String getFileOwner() {
		return fileOwner;
	}
	public void setFileOwner(String fileOwner) {
		this.fileOwner = fileOwner;
	}
	public String getFilePublic() {
		return filePublic;
	}
	public void setFilePublic(String filePublic) {
		this.filePublic = filePublic;
	}
	public Date getFileModified() {
		return fileModified;
	}
	public void setFileModified(Date fileModified) {
		this.fileModified = fileModified;
	}
	public String getFileNotes() {
		return fileNotes;
	}
	public void setFileNotes(String fileNotes) {
		this.fileNotes = fileNotes;
	}
	public String getFilePort() {
		return filePort;
	}
	public void setFilePort(String filePort) {
		this.filePort = filePort;
	}
	public String getFileProtocol() {
		return fileProtocol;
	}
	public void setFileProtocol(String fileProtocol) {
		this.fileProtocol = fileProtocol;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public String getFileStatus() {
		return fileStatus;
	}
	public void setFileStatus(String fileStatus) {
		this.fileStatus = fileStatus;
	}
	public String getFileLink() {
		return fileLink;
	}
	public void setFileLink(String fileLink) {
		this.fileLink = fileLink;
	}
	public String getH_file_ID() {
		return H_file_ID;
	}
	/**
	 * The parameter differs from the field only by case, so the assignment needs no this prefix.
	 */
	public void setH_file_ID(String h_file_ID) {
		H_file_ID = h_file_ID;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
