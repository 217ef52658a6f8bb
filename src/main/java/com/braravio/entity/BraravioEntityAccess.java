package com.braravio.entity;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

/**
 * Entity Implementation for Entity Access rights used by Braravio.
 */
@Entity
public class BraravioEntityAccess extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The code. */
    @Column(nullable = false, unique = true)
    private String code;

    /** The create. */
    private boolean create;

    /** The read. */
    private boolean read;

    /** The update. */
    private boolean update;

    /** The delete. */
    private boolean delete;

    /** The schemas. */
    @ManyToMany
    @JoinTable
    private Set<BraravioEntitySchema> schemas;

    /** The user groups. */
    @ManyToMany(mappedBy = "accesses")
    private Set<BraravioUserGroup> userGroups;

    /**
     * Instantiates a new Braravio entity access.
     */
    public BraravioEntityAccess() {
        super();
    }

    /**
     * Instantiates a new Braravio entity access.
     *
     * @param code
     *            the code
     * @param create
     *            the create
     * @param read
     *            the read
     * @param update
     *            the update
     * @param delete
     *            the delete
     */
    public BraravioEntityAccess(final String code, final boolean create, final boolean read, final boolean update,
            final boolean delete) {
        super();
        this.code = code;
        this.create = create;
        this.read = read;
        this.update = update;
        this.delete = delete;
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
     * Checks if is create.
     *
     * @return true, if is create
     */
    public boolean isCreate() {
        return create;
    }

    /**
     * Sets the create.
     *
     * @param create
     *            the create to set
     */
    public void setCreate(final boolean create) {
        this.create = create;
    }

    /**
     * Checks if is read.
     *
     * @return true, if is read
     */
    public boolean isRead() {
        return read;
    }

    /**
     * Sets the read.
     *
     * @param read
     *            the read to set
     */
    public void setRead(final boolean read) {
        this.read = read;
    }

    /**
     * Checks if is update.
     *
     * @return true, if is update
     */
    public boolean isUpdate() {
        return update;
    }

    /**
     * Sets the update.
     *
     * @param update
     *            the update to set
     */
    public void setUpdate(final boolean update) {
        this.update = update;
    }

    /**
     * Checks if is delete.
     *
     * @return true, if is delete
     */
    public boolean isDelete() {
        return delete;
    }

    /**
     * Sets the delete.
     *
     * @param delete
     *            the delete to set
     */
    public void setDelete(final boolean delete) {
        this.delete = delete;
    }

    /**
     * Gets the schemas.
     *
     * @return the schemas
     */
    public Set<BraravioEntitySchema> getSchemas() {
        return schemas;
    }

    /**
     * Sets the schemas.
     *
     * @param schemas
     *            the schemas to set
     */
    public void setSchemas(final Set<BraravioEntitySchema> schemas) {
        // This side owns the access–schema join table; BraravioEntitySchema.accesses is mapped by it.
        this.schemas = schemas;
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
        // Inverse side of BraravioUserGroup.accesses; changes here are not persisted.
        this.userGroups = userGroups;
    }
}
