package com.braravio.entity;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

/**
 * Entity Implementation for User Group used by Braravio.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "BRARAVIO_USER_GROUP_TYPE", discriminatorType = DiscriminatorType.STRING)
public class BraravioUserGroup extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The code. */
    @Column(nullable = false, unique = true)
    private String code;

    /** The name. */
    private String name;

    /** The navigations. */
    @ManyToMany
    @JoinTable
    private Set<BraravioNavigation> navigations;

    /** The accesses. */
    @ManyToMany
    @JoinTable
    private Set<BraravioEntityAccess> accesses;

    /** The attributes. */
    @ManyToMany
    @JoinTable
    private Set<BraravioFormAttribute> attributes;

    /** The actions. */
    @ManyToMany
    @JoinTable
    private Set<BraravioFormAction> actions;

    /** The url permits. */
    @ManyToMany
    @JoinTable
    private Set<BraravioURLPermit> urlPermits;

    /** The landing page. */
    private String landingPage;

    /**
     * Instantiates a new Braravio user group.
     */
    public BraravioUserGroup() {
	// With JOINED inheritance, subclass fields live in their own tables, joined to this one by
	// key. BRARAVIO_USER_GROUP_TYPE records the concrete entity type of each row.
	super();
    }

    /**
     * Instantiates a new Braravio user group.
     *
     * @param code
     *            the code
     * @param name
     *            the name
     */
    public BraravioUserGroup(final String code, final String name) {
	super();
	// code must be non-null and unique across groups, or the insert is rejected.
	this.code = code;
	this.name = name;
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
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
	return name;
    }

    /**
     * Sets the name.
     *
     * @param name
     *            the name to set
     */
    public void setName(final String name) {
	this.name = name;
    }

    /**
     * Gets the navigations.
     *
     * @return the navigations
     */
    public Set<BraravioNavigation> getNavigations() {
	return navigations;
    }

    /**
     * Sets the navigations.
     *
     * @param navigations
     *            the navigations
     */
    public void setNavigations(final Set<BraravioNavigation> navigations) {
	// This side owns the join table for navigations, as it does for accesses, attributes, actions
	// and urlPermits. Links are written from the group.
	this.navigations = navigations;
    }

    /**
     * Gets the attributes.
     *
     * @return the attributes
     */
    public Set<BraravioFormAttribute> getAttributes() {
	return attributes;
    }

    /**
     * Sets the attributes.
     *
     * @param attributes
     *            the attributes
     */
    public void setAttributes(final Set<BraravioFormAttribute> attributes) {
	this.attributes = attributes;
    }

    /**
     * Gets the actions.
     *
     * @return the actions
     */
    public Set<BraravioFormAction> getActions() {
	return actions;
    }

    /**
     * Sets the actions.
     *
     * @param actions
     *            the actions to set
     */
    public void setActions(final Set<BraravioFormAction> actions) {
	// BraravioFormAction.userGroups is mapped by this field, so group–action links persist only
	// through this set.
	this.actions = actions;
    }

    /**
     * Gets the url permits.
     *
     * @return the urlPermits
     */
    public Set<BraravioURLPermit> getUrlPermits() {
	return urlPermits;
    }

    /**
     * Sets the url permits.
     *
     * @param urlPermits
     *            the urlPermits to set
     */
    public void setUrlPermits(final Set<BraravioURLPermit> urlPermits) {
	// The set is stored by reference, with no null check.
	this.urlPermits = urlPermits;
    }

    /**
     * Gets the accesses.
     *
     * @return the accesses
     */
    public Set<BraravioEntityAccess> getAccesses() {
	return accesses;
    }

    /**
     * Sets the accesses.
     *
     * @param accesses
     *            the accesses
     */
    public void setAccesses(final Set<BraravioEntityAccess> accesses) {
	this.accesses = accesses;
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
	// No check is made that the landing page names an existing page. Null is allowed.
	this.landingPage = landingPage;
    }
}
