/*
 * Gives JPA entities that extend it audit timestamps, audit user ids, an active flag and an
 * optimistic-lock version, filled by lifecycle callbacks before insert and before update. On
 * insert both timestamps get the same instant, and after that only updatedTimestamp moves. The
 * provider increments recordVersionNumber on each update and rejects a write made from a stale
 * copy.
 */
package com.dortavik.invoicing.entity.hibernate;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Version;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@MappedSuperclass
public abstract class AbstractEntity implements Serializable {
    private static final Logger log = LoggerFactory.getLogger(AbstractEntity.class);
    private static final long serialVersionUID = -3649285369162252355L;

    @Column(nullable = false, name = "created_timestamp")
    protected DateTime createdTimestamp;

    @Column(nullable = false, name = "updated_timestamp")
    protected DateTime updatedTimestamp;

    @Column(name = "created_by")
    protected Long createdBy;

    @Column(name = "last_updated_by")
    protected Long lastUpdatedBy;

    @Column(nullable = false, name = "is_active")
    protected Boolean isActive;

    /**
     * No setter exists, so only the JPA provider writes this value.
     */
    @Version
    @Column(nullable = false, name = "record_version_number")
    private Integer recordVersionNumber;

    @PrePersist
    protected void onCreate() {
        // Runs before insert and overwrites any timestamps the caller set.
        updatedTimestamp = createdTimestamp = DateTime.now();
        // An isActive set before persist is kept, false included, and only null defaults to true,
        // which satisfies the not-null column.
        isActive = isActive == null? true: isActive;
        // A createdBy supplied by the caller is kept, and lastUpdatedBy is then left as given.
        // When createdBy is null, both fields come from getSessionUserId, which returns null, so
        // they stay null.
        if (createdBy == null) {
            lastUpdatedBy = createdBy = getSessionUserId();
        }
    }

    @PreUpdate
    protected void onUpdate() {
        updatedTimestamp = DateTime.now();
        // An existing lastUpdatedBy is never replaced here, so it keeps its value across updates
        // unless a caller sets it.
        if(lastUpdatedBy == null)
            lastUpdatedBy = getSessionUserId();
    }

    private Long getSessionUserId(){
        return null;
    }

    public DateTime getCreatedTimestamp() {
        return createdTimestamp;
    }

    public DateTime getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public Long getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public Integer getRecordVersionNumber() {
        return recordVersionNumber;
    }

    public void setCreatedTimestamp(final DateTime createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public void setUpdatedTimestamp(final DateTime updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    public void setCreatedBy(final Long createdBy) {
        this.createdBy = createdBy;
    }

    public void setLastUpdatedBy(final Long lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setIsActive(final Boolean isActive) {
        this.isActive = isActive;
    }
}
