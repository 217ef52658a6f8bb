package com.braravio.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Base class of every Braravio entity: primary key plus creation and modified time.
 */
@MappedSuperclass
public abstract class BraravioItem implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The pk. */
    @Id
    @GeneratedValue
    private Long pk;

    /** The creationtime. */
    @Temporal(TemporalType.TIMESTAMP)
    private Date creationtime;

    /** The modifiedtime. */
    @Temporal(TemporalType.TIMESTAMP)
    private Date modifiedtime;

    /**
     * Gets the pk.
     *
     * @return the pk
     */
    public Long getPk() {
        return pk;
    }

    /**
     * Sets the pk.
     *
     * @param pk
     *            the pk to set
     */
    public void setPk(final Long pk) {
        this.pk = pk;
    }

    /**
     * Gets the creationtime.
     *
     * @return the creationtime
     */
    public Date getCreationtime() {
        return creationtime;
    }

    /**
     * Sets the creationtime.
     *
     * @param creationtime
     *            the creationtime to set
     */
    public void setCreationtime(final Date creationtime) {
        // Overwritten by onCreate() when the entity is first persisted.
        this.creationtime = creationtime;
    }

    /**
     * Gets the modifiedtime.
     *
     * @return the modifiedtime
     */
    public Date getModifiedtime() {
        return modifiedtime;
    }

    /**
     * Sets the modifiedtime.
     *
     * @param modifiedtime
     *            the modifiedtime to set
     */
    public void setModifiedtime(final Date modifiedtime) {
        this.modifiedtime = modifiedtime;
    }

    /**
     * Sets the creation and modified time before the first insert.
     */
    @PrePersist
    protected void onCreate() {
        // Subclasses that override this callback must call super, or both times stay null.
        final Date now = new Date();
        this.creationtime = now;
        this.modifiedtime = now;
    }

    /**
     * Refreshes the modified time before every update.
     */
    @PreUpdate
    protected void onUpdate() {
        this.modifiedtime = new Date();
    }
}
