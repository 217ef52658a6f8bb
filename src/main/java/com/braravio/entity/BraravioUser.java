package com.braravio.entity;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Entity Implementation for User used by Braravio.
 */
@Entity
public class BraravioUser extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The code. */
    @Column(nullable = false, unique = true)
    private String code;

    /** The password. */
    private String password;

    /** The first name. */
    private String firstName;

    /** The middle name. */
    private String middleName;

    /** The last name. */
    private String lastName;

    /** The landing page. */
    private String landingPage;

    /** The image. */
    @Lob
    private byte[] image;

    /** The active. */
    private boolean active = true;

    /** The last login. */
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastLogin;

    /** The current login. */
    @Temporal(TemporalType.TIMESTAMP)
    private Date currentLogin;

    /** The user groups. */
    @ManyToMany
    @JoinTable
    private Set<BraravioUserGroup> userGroups;

    /** The exports. */
    @OneToMany(mappedBy = "user")
    private Set<BraravioExport> exports;

    /**
     * Instantiates a new Braravio user.
     */
    public BraravioUser() {
        // active defaults to true: login only accepts active users.
        super();
    }

    /**
     * Gets the code.
     *
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the code.
     *
     * @param code
     *            the code to set
     */
    public void setCode(final String code) {
        this.code = code;
    }

    /**
     * Gets the password.
     *
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password.
     *
     * @param password
     *            the password to set
     */
    public void setPassword(final String password) {
        // Holds the encoded password; encoding is done by the callers.
        this.password = password;
    }

    /**
     * Gets the first name.
     *
     * @return the firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Sets the first name.
     *
     * @param firstName
     *            the firstName to set
     */
    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    /**
     * Gets the middle name.
     *
     * @return the middleName
     */
    public String getMiddleName() {
        return middleName;
    }

    /**
     * Sets the middle name.
     *
     * @param middleName
     *            the middleName to set
     */
    public void setMiddleName(final String middleName) {
        this.middleName = middleName;
    }

    /**
     * Gets the last name.
     *
     * @return the lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Sets the last name.
     *
     * @param lastName
     *            the lastName to set
     */
    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    /**
     * Gets the landing page.
     *
     * @return the landingPage
     */
    public String getLandingPage() {
        return landingPage;
    }

    /**
     * Sets the landing page.
     *
     * @param landingPage
     *            the landingPage to set
     */
    public void setLandingPage(final String landingPage) {
        this.landingPage = landingPage;
    }

    /**
     * Gets the image.
     *
     * @return the image
     */
    public byte[] getImage() {
        return image;
    }

    /**
     * Sets the image.
     *
     * @param image
     *            the image to set
     */
    public void setImage(final byte[] image) {
        this.image = image;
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
     * Gets the last login.
     *
     * @return the lastLogin
     */
    public Date getLastLogin() {
        return lastLogin;
    }

    /**
     * Sets the last login.
     *
     * @param lastLogin
     *            the lastLogin to set
     */
    public void setLastLogin(final Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    /**
     * Gets the current login.
     *
     * @return the currentLogin
     */
    public Date getCurrentLogin() {
        return currentLogin;
    }

    /**
     * Sets the current login.
     *
     * @param currentLogin
     *            the currentLogin to set
     */
    public void setCurrentLogin(final Date currentLogin) {
        this.currentLogin = currentLogin;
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
        // This side owns the user–group join table; BraravioUserGroup has no users field.
        this.userGroups = userGroups;
    }

    /**
     * Gets the exports.
     *
     * @return the exports
     */
    public Set<BraravioExport> getExports() {
        return exports;
    }

    /**
     * Sets the exports.
     *
     * @param exports
     *            the exports to set
     */
    public void setExports(final Set<BraravioExport> exports) {
        // Inverse side of BraravioExport.user; changes here are not persisted.
        this.exports = exports;
    }
}
