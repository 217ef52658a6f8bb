package com.braravio.entity;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

/**
 * Entity Implementation for Entity Filters used by Braravio.
 */
@Entity
public class BraravioEntityFilter extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The schema. */
    @ManyToOne
    @JoinColumn
    private BraravioEntitySchema schema;

    /** The active. */
    private boolean active;

    /** The user groups. */
    @ManyToMany
    @JoinTable
    private Set<BraravioUserGroup> userGroups;

    /** The query. */
    @Lob
    private String query;

    /**
     * Instantiates a new Braravio entity filter.
     */
    public BraravioEntityFilter() {
        super();
    }

    /**
     * Gets the schema.
     *
     * @return the schema
     */
    public BraravioEntitySchema getSchema() {
        return schema;
    }

    /**
     * Sets the schema.
     *
     * @param schema
     *            the schema to set
     */
    public void setSchema(final BraravioEntitySchema schema) {
        this.schema = schema;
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
        // This side owns the filter–group join table.
        this.userGroups = userGroups;
    }

    /**
     * Gets the query.
     *
     * @return the query
     */
    public String getQuery() {
        return query;
    }

    /**
     * Sets the query.
     *
     * @param query
     *            the query to set
     */
    public void setQuery(final String query) {
        // A SearchQuery JSON document.
        this.query = query;
    }
}
