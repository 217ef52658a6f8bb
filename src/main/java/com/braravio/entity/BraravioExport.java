package com.braravio.entity;

import com.braravio.entity.enums.BraravioExportStatus;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

/**
 * Entity Implementation for Exports used by Braravio.
 */
@Entity
public class BraravioExport extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The uid. */
    @Column(nullable = false, unique = true)
    private String uid;

    /** The type. */
    private String type;

    /** The status. */
    @Enumerated(EnumType.STRING)
    private BraravioExportStatus status;

    /** The content path. */
    private String contentPath;

    /** The log path. */
    private String logPath;

    /** The header. */
    @Lob
    private String header;

    /** The search. */
    @Lob
    private String search;

    /** The user. */
    @ManyToOne
    @JoinColumn
    private BraravioUser user;

    /**
     * Instantiates a new Braravio export.
     */
    public BraravioExport() {
        super();
    }

    /**
     * Instantiates a new Braravio export.
     *
     * @param uid
     *            the uid
     * @param type
     *            the type
     * @param search
     *            the search
     * @param header
     *            the header
     * @param user
     *            the user
     * @param status
     *            the status
     */
    public BraravioExport(final String uid, final String type, final String search, final String header,
            final BraravioUser user, final BraravioExportStatus status) {
        // search holds the raw query JSON, header the comma-separated attribute paths.
        super();
        this.uid = uid;
        this.type = type;
        this.search = search;
        this.header = header;
        this.user = user;
        this.status = status;
    }

    /**
     * Gets the uid.
     *
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * Sets the uid.
     *
     * @param uid
     *            the uid to set
     */
    public void setUid(final String uid) {
        this.uid = uid;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type.
     *
     * @param type
     *            the type to set
     */
    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public BraravioExportStatus getStatus() {
        return status;
    }

    /**
     * Sets the status.
     *
     * @param status
     *            the status to set
     */
    public void setStatus(final BraravioExportStatus status) {
        this.status = status;
    }

    /**
     * Gets the content path.
     *
     * @return the contentPath
     */
    public String getContentPath() {
        return contentPath;
    }

    /**
     * Sets the content path.
     *
     * @param contentPath
     *            the contentPath to set
     */
    public void setContentPath(final String contentPath) {
        this.contentPath = contentPath;
    }

    /**
     * Gets the log path.
     *
     * @return the logPath
     */
    public String getLogPath() {
        return logPath;
    }

    /**
     * Sets the log path.
     *
     * @param logPath
     *            the logPath to set
     */
    public void setLogPath(final String logPath) {
        this.logPath = logPath;
    }

    /**
     * Gets the header.
     *
     * @return the header
     */
    public String getHeader() {
        return header;
    }

    /**
     * Sets the header.
     *
     * @param header
     *            the header to set
     */
    public void setHeader(final String header) {
        this.header = header;
    }

    /**
     * Gets the search.
     *
     * @return the search
     */
    public String getSearch() {
        return search;
    }

    /**
     * Sets the search.
     *
     * @param search
     *            the search to set
     */
    public void setSearch(final String search) {
        this.search = search;
    }

    /**
     * Gets the user.
     *
     * @return the user
     */
    public BraravioUser getUser() {
        return user;
    }

    /**
     * Sets the user.
     *
     * @param user
     *            the user to set
     */
    public void setUser(final BraravioUser user) {
        // This side owns the foreign key; BraravioUser.exports is mapped by it.
        this.user = user;
    }
}
