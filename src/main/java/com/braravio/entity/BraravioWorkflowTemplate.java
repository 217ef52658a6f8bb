package com.braravio.entity;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;

/**
 * Entity Implementation for Workflow Templates used by Braravio.
 */
@Entity
public class BraravioWorkflowTemplate extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The code. */
    @Column(nullable = false, unique = true)
    private String code;

    /** The name. */
    private String name;

    /** The workflow. */
    @Lob
    private String workflow;

    /** The owners. */
    @ManyToMany
    @JoinTable
    private Set<BraravioUserGroup> owners;

    /**
     * Instantiates a new Braravio workflow template.
     */
    public BraravioWorkflowTemplate() {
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
     * Gets the workflow.
     *
     * @return the workflow
     */
    public String getWorkflow() {
        return workflow;
    }

    /**
     * Sets the workflow.
     *
     * @param workflow
     *            the workflow to set
     */
    public void setWorkflow(final String workflow) {
        // The workflow design JSON.
        this.workflow = workflow;
    }

    /**
     * Gets the owners.
     *
     * @return the owners
     */
    public Set<BraravioUserGroup> getOwners() {
        return owners;
    }

    /**
     * Sets the owners.
     *
     * @param owners
     *            the owners to set
     */
    public void setOwners(final Set<BraravioUserGroup> owners) {
        this.owners = owners;
    }
}
