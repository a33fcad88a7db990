/*
 * Maps one row of the storagestatistics table to a JPA entity. Each row holds a user's login, a
 * bucket name, a timestamp and several space and object counts. The row key is a caller-supplied
 * string id. The named queries each fetch rows by one column. Equality and hashing use only that
 * id, so two loaded instances for the same row compare equal even when their other fields differ.
 */
package com.garmevan.cloudstorage.server.logic.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Each named query binds one parameter of the same name as the field it filters on, for example
 * :login for findByLogin, so callers must set exactly that parameter name.
 */
@Entity
@Table(name = "storagestatistics")
@NamedQueries({@NamedQuery(name = "Storagestatistics.findAll", query = "SELECT s FROM Storagestatistics s"),     
        @NamedQuery(name = "Storagestatistics.findById", query = "SELECT s FROM Storagestatistics s WHERE s.id = :id"), 
        @NamedQuery(name = "Storagestatistics.findByUsedspace", query = "SELECT s FROM Storagestatistics s WHERE s.usedspace = :usedspace"),     
        @NamedQuery(name = "Storagestatistics.findByLogin", query = "SELECT s FROM Storagestatistics s WHERE s.login = :login"),     
        @NamedQuery(name = "Storagestatistics.findByLogTime", query = "SELECT s FROM Storagestatistics s WHERE s.logTime = :logTime"),    
        @NamedQuery(name = "Storagestatistics.findByBucketname", query = "SELECT s FROM Storagestatistics s WHERE s.bucketname = :bucketname")})
public class Storagestatistics implements Serializable {
    // The fixed version 1 means serialized instances stay readable after fields are added, as long
    // as the stored form still matches.
    private static final long serialVersionUID = 1L;
 
    // The key is not generated, so an id must be set, either through a constructor or setId,
    // before the entity is persisted.
    @Id
    @Basic(optional = false)
    @Column(name = "id")
    private String id;

    // Non-optional like login, logTime, bucketname, type and numSharedObjects, so the provider
    // treats this column as required.
    @Basic(optional = false)
    @Column(name = "usedspace")
    private long usedspace;

    @Basic(optional = false)
    @Column(name = "login")
    private String login;

    // Stored as a full date and time rather than a date only, which is what findByLogTime compares
    // against.
    @Basic(optional = false)
    @Column(name = "logTime")
    @Temporal(TemporalType.TIMESTAMP)
    private Date logTime;     
       
    @Basic(optional = false)
    @Column(name = "bucketname")
    private String bucketname;
    
    @Basic(optional = false)
    @Column(name = "type")
    private String type;
    
    @Basic(optional = false)
    @Column(name = "numSharedObjects")
    private long numSharedObjects;
    
    // Unlike the fields above, this one and the five below carry no optional=false, so the mapping
    // does not mark them as required.
    @Column(name = "actualspace")
    private long actualspace;

    @Column(name = "totalObjects")
    private long totalObjects;
    
    @Column(name = "bucketLevelNumSharedObjects")
    private long bucketLevelNumSharedObjects;

    @Column(name = "bucketLevelActualSpace")
    private long bucketLevelActualSpace;

    @Column(name = "userLevelNumSharedObjects")
    private long userLevelNumSharedObjects;

    @Column(name = "userLevelActualSpace")
    private long userLevelActualSpace;

 
    
	// A no-argument constructor lets JPA create instances when loading rows; every field then
	// starts at null or zero.
	public Storagestatistics() {
    }
 
    
    // Sets only the key, leaving all counts at zero and all text fields null.
    public Storagestatistics(String id) {
        this.id = id;
    }
 
    // Fills the required login, time, bucket and usage fields, but leaves type null and every
    // other count at zero.
    public Storagestatistics(String id, long usedspace, String login, Date logTime, String bucketname) {
        this.id = id;
        this.usedspace = usedspace;
        this.login = login;
        this.logTime = logTime;
        this.bucketname = bucketname;
  
    }
 
    public String getId() {
        return id;
    }
 
    public void setId(String id) {
        this.id = id;
    }
 
    public long getUsedspace() {
        return usedspace;
    }
 
    public void setUsedspace(long usedspace) {
        this.usedspace = usedspace;
    }
 
    public String getLogin() {
        return login;
    }
 
    public void setLogin(String login) {
        this.login = login;
    }
 
    public Date getLogTime() {
        return logTime;
    }
 
    public void setLogTime(Date logTime) {
        this.logTime = logTime;
    }
 

     
    public String getBucketname() {
        return bucketname;
    }
 
    public void setBucketname(String bucketname) {
        this.bucketname = bucketname;
    }

    public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}

	public long getActualspace() {
		return actualspace;
	}


	public void setActualspace(long actualspace) {
		this.actualspace = actualspace;
	}
	

	public long getTotalObjects() {
		return totalObjects;
	}

	
	public void setTotalObjects(long totalObjects) {
		this.totalObjects = totalObjects;
	}


	public long getNumSharedObjects() {
		return numSharedObjects;
	}


	public void setNumSharedObjects(long numSharedObjects) {
		this.numSharedObjects = numSharedObjects;
	}

	public long getBucketLevelNumSharedObjects() {
		return bucketLevelNumSharedObjects;
	}


	public void setBucketLevelNumSharedObjects(long bucketLevelNumSharedObjects) {
		this.bucketLevelNumSharedObjects = bucketLevelNumSharedObjects;
	}


	public long getBucketLevelActualSpace() {
		return bucketLevelActualSpace;
	}


	public void setBucketLevelActualSpace(long bucketLevelActualSpace) {
		this.bucketLevelActualSpace = bucketLevelActualSpace;
	}


	public long getUserLevelNumSharedObjects() {
		return userLevelNumSharedObjects;
	}

	
	public void setUserLevelNumSharedObjects(long userLevelNumSharedObjects) {
		this.userLevelNumSharedObjects = userLevelNumSharedObjects;
	}

	
	public long getUserLevelActualSpace() {
		return userLevelActualSpace;
	}

	
	public void setUserLevelActualSpace(long userLevelActualSpace) {
		this.userLevelActualSpace = userLevelActualSpace;
	}


	// Hashes the id alone, giving 0 when it is unset, so the result agrees with equals: instances
	// with equal ids always hash alike.
	@Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }
 
    @Override
    public boolean equals(Object object) {
        // Two instances whose ids are both unset compare as equal
        if (!(object instanceof Storagestatistics)) {
            return false;
        }
        Storagestatistics other = (Storagestatistics) object;
        // For example, ids "a" and "a" pass through to true, while null against "a", or "a"
        // against null, returns false.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }
 
    @Override
    public String toString() {
        // Shows the fully qualified class name and the id only, never the usage figures.
        return "com.garmevan.cloudstorage.server.logic.entity.Storagestatistics[id=" + id + "]";
    }
}
