package com.braravio.entity;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;

/**
 * Entity Implementation for URL Permits used by Braravio.
 */
@Entity
public class BraravioURLPermit extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The uid. */
    @Column(nullable = false, unique = true)
    private String uid;

    /** The url. */
    private String url;

    /** The active. */
    private boolean active = true;

    /** The user groups. */
    @ManyToMany(mappedBy = "urlPermits")
    private Set<BraravioUserGroup> userGroups;

    /**
     * Instantiates a new Braravio URL permit.
     */
    public BraravioURLPermit() {
        super();
    }

    /**
     * Instantiates a new Braravio URL permit.
     *
     * @param uid
     *            the uid
     * @param url
     *            the url
     */
    public BraravioURLPermit(final String uid, final String url) {
        // active keeps its default true, so the permit applies at once.
        super();
        this.uid = uid;
        this.url = url;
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
     * Gets the url.
     *
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the url.
     *
     * @param url
     *            the url to set
     */
    public void setUrl(final String url) {
        // Matched with LIKE against the request mapping, so % and _ act as wildcards.
        this.url = url;
    }

    /**
     * Checks if is active.
     *
     * @return true, if is active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Sets the active.
     *
     * @param active
     *            the active to set
     */
    public void setActive(final boolean active) {
        this.active = active;
    }

    /**
     * Gets the user groups.
     *
     * @return the userGroups
     */
    public Set<BraravioUserGroup> getUserGroups() {
        return userGroups;
    }

    /**
     * Sets the user groups.
     *
     * @param userGroups
     *            the userGroups to set
     */
    public void setUserGroups(final Set<BraravioUserGroup> userGroups) {
        // Inverse side of BraravioUserGroup.urlPermits; changes here are not persisted.
        this.userGroups = userGroups;
    }
}
