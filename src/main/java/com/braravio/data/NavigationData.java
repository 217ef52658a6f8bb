package com.braravio.data;

import java.util.List;

/**
 * DTO Representation for one Navigation entry used by Braravio in the left navigation, the
 * navigation tiles and the breadcrumbs.
 */
public class NavigationData {

    /** The uid. */
    private String uid;

    /** The name. */
    private String name;

    /** The font awesome icon class. */
    private String faIconClass;

    /** The url. */
    private String url;

    /** The description. */
    private String description;

    /** The priority. */
    private int priority;

    /** Whether the entry has no children. */
    private boolean last;

    /** The children. */
    private List<NavigationData> children;

    /**
     * Instantiates a new navigation data.
     */
    public NavigationData() {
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
     *            the new uid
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
     *            the new name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Gets the font awesome icon class.
     *
     * @return the font awesome icon class
     */
    public String getFaIconClass() {
        return faIconClass;
    }

    /**
     * Sets the font awesome icon class.
     *
     * @param faIconClass
     *            the new font awesome icon class
     */
    public void setFaIconClass(final String faIconClass) {
        this.faIconClass = faIconClass;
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
     *            the new url
     */
    public void setUrl(final String url) {
        this.url = url;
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
     *            the new description
     */
    public void setDescription(final String description) {
        this.description = description;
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
     *            the new priority
     */
    public void setPriority(final int priority) {
        this.priority = priority;
    }

    /**
     * Checks if the entry is last, i.e. has no children.
     *
     * @return true, if is last
     */
    public boolean isLast() {
        return last;
    }

    /**
     * Sets the last.
     *
     * @param last
     *            the new last
     */
    public void setLast(final boolean last) {
        this.last = last;
    }

    /**
     * Gets the children.
     *
     * @return the children, or null when they were not loaded
     */
    public List<NavigationData> getChildren() {
        return children;
    }

    /**
     * Sets the children.
     *
     * @param children
     *            the new children
     */
    public void setChildren(final List<NavigationData> children) {
        // The list is kept by reference: the caller sets it first and fills it afterwards.
        this.children = children;
    }
}
