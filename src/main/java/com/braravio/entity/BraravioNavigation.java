package com.braravio.entity;

import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

/**
 * Entity Implementation for Navigation used by Braravio.
 */
@Entity
public class BraravioNavigation extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The uid. */
    @Column(nullable = false, unique = true)
    private String uid;

    /** The name. */
    @Column(nullable = false)
    private String name;

    /** The parent. */
    @ManyToOne
    @JoinColumn
    private BraravioNavigation parent;

    /** The children. */
    @OneToMany(mappedBy = "parent")
    @OrderBy("priority DESC")
    private List<BraravioNavigation> children;

    /** The url. */
    private String url;

    /** The priority. */
    private int priority;

    /** The fa icon class. */
    private String faIconClass;

    /** The description. */
    private String description;

    /** The user groups. */
    @ManyToMany(mappedBy = "navigations")
    private Set<BraravioUserGroup> userGroups;

    /**
     * Instantiates a new Braravio navigation.
     */
    public BraravioNavigation() {
        super();
    }

    /**
     * Instantiates a new Braravio navigation.
     *
     * @param uid
     *            the uid
     * @param name
     *            the name
     * @param parent
     *            the parent
     * @param url
     *            the url
     * @param priority
     *            the priority
     */
    public BraravioNavigation(final String uid, final String name, final BraravioNavigation parent,
            final String url, final int priority) {
        // A null parent makes this node a root of the menu tree.
        super();
        this.uid = uid;
        this.name = name;
        this.parent = parent;
        this.url = url;
        this.priority = priority;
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
     * Gets the parent.
     *
     * @return the parent
     */
    public BraravioNavigation getParent() {
        return parent;
    }

    /**
     * Sets the parent.
     *
     * @param parent
     *            the parent to set
     */
    public void setParent(final BraravioNavigation parent) {
        this.parent = parent;
    }

    /**
     * Gets the children.
     *
     * @return the children
     */
    public List<BraravioNavigation> getChildren() {
        return children;
    }

    /**
     * Sets the children.
     *
     * @param children
     *            the children to set
     */
    public void setChildren(final List<BraravioNavigation> children) {
        // Inverse side of parent; a child is linked by setting its parent.
        this.children = children;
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
        this.url = url;
    }

    /**
     * Gets the priority.
     *
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Sets the priority.
     *
     * @param priority
     *            the priority to set
     */
    public void setPriority(final int priority) {
        this.priority = priority;
    }

    /**
     * Gets the fa icon class.
     *
     * @return the faIconClass
     */
    public String getFaIconClass() {
        return faIconClass;
    }

    /**
     * Sets the fa icon class.
     *
     * @param faIconClass
     *            the faIconClass to set
     */
    public void setFaIconClass(final String faIconClass) {
        this.faIconClass = faIconClass;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description.
     *
     * @param description
     *            the description to set
     */
    public void setDescription(final String description) {
        this.description = description;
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
        // Inverse side of BraravioUserGroup.navigations; changes here are not persisted.
        this.userGroups = userGroups;
    }
}
