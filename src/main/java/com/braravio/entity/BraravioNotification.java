package com.braravio.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Entity Implementation for Notifications used by Braravio.
 */
@Entity
public class BraravioNotification extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The seen. */
    private boolean seen;

    /** The user. */
    @ManyToOne
    @JoinColumn
    private BraravioUser user;

    /** The message. */
    @Column(length = 4000)
    private String message;

    /**
     * Checks if is seen.
     *
     * @return true, if is seen
     */
    public boolean isSeen() {
        return seen;
    }

    /**
     * Sets the seen.
     *
     * @param seen
     *            the seen to set
     */
    public void setSeen(final boolean seen) {
        // New notifications start unseen, since boolean defaults to false.
        this.seen = seen;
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
        // This side owns the foreign key column. The mapping allows a null user.
        this.user = user;
    }

    /**
     * Gets the message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the message.
     *
     * @param message
     *            the message to set
     */
    public void setMessage(final String message) {
        // The column is declared with length 4000. Longer messages exceed the declared size.
        this.message = message;
    }
}
