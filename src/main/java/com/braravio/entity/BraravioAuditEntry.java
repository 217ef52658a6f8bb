package com.braravio.entity;

import com.braravio.entity.enums.BraravioAuditLevels;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;

/**
 * Braravio Audit Entry Entity implementation.
 */
@Entity
public class BraravioAuditEntry extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The entity. */
    private String entity;

    /** The unique id. */
    private String uniqueId;

    /** The operation. */
    @Enumerated(EnumType.STRING)
    private BraravioAuditLevels operation;

    /** The user id. */
    private String userId;

    /** The modifications. */
    @Lob
    private String modifications;

    /**
     * Instantiates a new braravio audit entry.
     */
    public BraravioAuditEntry() {
    }

    /**
     * Instantiates a new braravio audit entry.
     *
     * @param entity
     *            the entity
     * @param uniqueId
     *            the unique id
     * @param operation
     *            the operation
     * @param userId
     *            the user id
     * @param modifications
     *            the modifications
     */
    public BraravioAuditEntry(final String entity, final String uniqueId, final BraravioAuditLevels operation,
            final String userId, final String modifications) {
        // Every field is assigned as given, with no null checks.
        super();
        this.entity = entity;
        this.uniqueId = uniqueId;
        // The operation is persisted by enum name. Renaming a BraravioAuditLevels constant leaves
        // existing rows unreadable, while reordering the constants is harmless.
        this.operation = operation;
        this.userId = userId;
        // The modifications field is mapped as @Lob, so no column length is declared for it here.
        this.modifications = modifications;
    }

    /**
     * Gets the entity.
     *
     * @return the entity
     */
    public String getEntity() {
        return entity;
    }

    /**
     * Sets the entity.
     *
     * @param entity
     *            the entity to set
     */
    public void setEntity(final String entity) {
        this.entity = entity;
    }

    /**
     * Gets the unique id.
     *
     * @return the uniqueId
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Sets the unique id.
     *
     * @param uniqueId
     *            the uniqueId to set
     */
    public void setUniqueId(final String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Gets the operation.
     *
     * @return the operation
     */
    public BraravioAuditLevels getOperation() {
        return operation;
    }

    /**
     * Sets the operation.
     *
     * @param operation
     *            the operation to set
     */
    public void setOperation(final BraravioAuditLevels operation) {
        // A changed operation is written by name, like the constructor value.
        this.operation = operation;
    }

    /**
     * Gets the modifications.
     *
     * @return the modifications
     */
    public String getModifications() {
        return modifications;
    }

    /**
     * Sets the modifications.
     *
     * @param modifications
     *            the modifications to set
     */
    public void setModifications(final String modifications) {
        this.modifications = modifications;
    }

    /**
     * Gets the user id.
     *
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the user id.
     *
     * @param userId
     *            the userId to set
     */
    public void setUserId(final String userId) {
        this.userId = userId;
    }
}
