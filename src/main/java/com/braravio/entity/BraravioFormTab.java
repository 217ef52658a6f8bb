package com.braravio.entity;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

/**
 * Entity Implementation for Tabs in Form used by Braravio.
 */
@Entity
public class BraravioFormTab extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The uid. */
    @Column(nullable = false, unique = true)
    private String uid;

    /** The name. */
    @Column(nullable = false)
    private String name;

    /** The priority. */
    private int priority;

    /** The lazy load. */
    private boolean lazyLoad;

    /** The attributes. */
    @ManyToMany
    @JoinTable
    private Set<BraravioFormAttribute> attributes;

    /** The schema. */
    @ManyToMany(mappedBy = "tabs")
    private Set<BraravioEntitySchema> schema;

    /**
     * Instantiates a new Braravio form tab.
     */
    public BraravioFormTab() {
    }

    /**
     * Instantiates a new Braravio form tab.
     *
     * @param uid
     *            the uid
     * @param name
     *            the name
     * @param priority
     *            the priority
     * @param attributes
     *            the attributes
     */
    public BraravioFormTab(final String uid, final String name, final int priority,
            final Set<BraravioFormAttribute> attributes) {
        // lazyLoad stays false and schema stays null here.
        super();
        this.uid = uid;
        this.name = name;
        this.priority = priority;
        // This set owns the tab–attribute join table.
        this.attributes = attributes;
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
        // uid must be non-null and unique across tabs.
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
        // name must be non-null.
        this.name = name;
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
     *            the attributes to set
     */
    public void setAttributes(final Set<BraravioFormAttribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * Gets the schema.
     *
     * @return the schema
     */
    public Set<BraravioEntitySchema> getSchema() {
        return schema;
    }

    /**
     * Sets the schema.
     *
     * @param schema
     *            the schema to set
     */
    public void setSchema(final Set<BraravioEntitySchema> schema) {
        // This is the inverse side of BraravioEntitySchema.tabs. Links are persisted only through
        // the schema's tabs set.
        this.schema = schema;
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
        // Defaults to 0. Nothing in this class sorts tabs by priority.
        this.priority = priority;
    }

    /**
     * Checks if is lazy load.
     *
     * @return true, if is lazy load
     */
    public boolean isLazyLoad() {
        return lazyLoad;
    }

    /**
     * Sets the lazy load.
     *
     * @param lazyLoad
     *            the lazyLoad to set
     */
    public void setLazyLoad(final boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }
}
