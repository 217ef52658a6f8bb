/*
 * Persists one running workflow: its template, assigned user, current step, comment, journal
 * entries and attached items. Before each insert and update, update() copies the user's code, the
 * template's code and currentstep into plain string columns, so the row also carries them as
 * simple values. After a load, the journal list is exposed again through the transient comments
 * property.
 */
package com.braravio.entity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;

@Entity
public class BraravioWorkflowInstance extends BraravioItem {
    private static final long serialVersionUID = 1L;
    @ManyToOne
    @JoinColumn
    private BraravioWorkflowTemplate template;
    @ManyToOne
    @JoinColumn
    private BraravioUser currentAssignment;
    /**
     * Source of the stored step column, because update() copies this value into step on every
     * save.
     */
    private String currentstep;
    @Lob
    private String comment;
    @ManyToMany
    @JoinTable
    private List<BraravioWorkflowJournal> journals;

    /**
     * step, assignedTo and workflow are derived columns that update() rewrites, so values set
     * directly are replaced at the next save; workflow is kept only while template is null.
     */
    private String step;
    private String assignedTo;
    /**
     * Not stored; it holds a value only when a caller sets it.
     */
    @Transient
    private String nextSteps;
    /**
     * Not stored; onLoad points it at the loaded journals.
     */
    @Transient
    private List<BraravioWorkflowJournal> comments;
    /**
     * Each item's workflowInstance field owns the link, so it must be set as well as adding the
     * item here; CascadeType.ALL carries persist, merge and remove on the instance to its items.
     */
    @OneToMany(mappedBy = "workflowInstance", cascade = CascadeType.ALL)
    private List<BraravioWorkflowItem> items;

    private String workflow;

    public BraravioWorkflowTemplate getTemplate() {
        return template;
    }

    public void setTemplate(BraravioWorkflowTemplate template) {
        this.template = template;
    }

    public BraravioUser getCurrentAssignment() {
        return currentAssignment;
    }

    public void setCurrentAssignment(BraravioUser currentAssignment) {
        this.currentAssignment = currentAssignment;
    }

    public String getCurrentstep() {
        return currentstep;
    }

    public void setCurrentstep(String currentstep) {
        this.currentstep = currentstep;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<BraravioWorkflowJournal> getJournals() {
        return journals;
    }

    public void setJournals(List<BraravioWorkflowJournal> journals) {
        this.journals = journals;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getNextSteps() {
        return nextSteps;
    }

    public void setNextSteps(String nextSteps) {
        this.nextSteps = nextSteps;
    }

    public List<BraravioWorkflowJournal> getComments() {
        return comments;
    }

    public void setComments(List<BraravioWorkflowJournal> comments) {
        this.comments = comments;
    }

    public List<BraravioWorkflowItem> getItems() {
        return items;
    }

    public void setItems(List<BraravioWorkflowItem> items) {
        this.items = items;
    }

    public String getWorkflow() {
        return workflow;
    }

    public void setWorkflow(String workflow) {
        this.workflow = workflow;
    }

    /**
     * The parent callback runs first, then the derived columns are filled so the insert already
     * holds them.
     */
    @PrePersist
    @Override
    protected void onCreate() {
        super.onCreate();
        update();
    }

    @PreUpdate
    @Override
    protected void onUpdate() {
        super.onUpdate();
        update();
    }

    /**
     * comments receives the same list object as journals, not a copy; with no journals it stays
     * null.
     */
    @PostLoad
    protected void onLoad() {
        if (null != journals) {
            setComments(journals);
        }
    }


    /**
     * Example: an assigned user with code "u1" gives assignedTo "u1", and no assigned user gives
     * null; a null template leaves the earlier workflow value unchanged.
     */
    protected void update() {
        setAssignedTo(null != currentAssignment ? currentAssignment.getCode() : null);
        if (null != template) {
            setWorkflow(template.getCode());
        }
        setStep(currentstep);
    }
}
