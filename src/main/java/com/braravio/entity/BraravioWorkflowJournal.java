package com.braravio.entity;

import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * Entity Implementation for Workflow Journal entries used by Braravio.
 */
@Entity
public class BraravioWorkflowJournal extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The subject. */
    private String subject;

    /** The description. */
    @Lob
    private String description;

    /**
     * Instantiates a new Braravio workflow journal.
     */
    public BraravioWorkflowJournal() {
        super();
    }

    /**
     * Gets the subject.
     *
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the subject.
     *
     * @param subject
     *            the subject to set
     */
    public void setSubject(final String subject) {
        this.subject = subject;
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
}
