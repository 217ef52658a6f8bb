package com.braravio.entity;

import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

/**
 * Entity Implementation for Dashboards used by Braravio.
 */
@Entity
public class BraravioDashboard extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The code. */
    private String code;

    /** The name. */
    private String name;

    /** The active. */
    private boolean active;

    /** The panels. */
    @ManyToMany
    @JoinTable
    private List<BraravioPanel> panels;

    /** The users. */
    @ManyToMany
    @JoinTable
    private Set<BraravioUser> users;

    /** The groups. */
    @ManyToMany
    @JoinTable
    private Set<BraravioUserGroup> groups;

    /**
     * Instantiates a new Braravio dashboard.
     */
    public BraravioDashboard() {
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
     * Gets the panels.
     *
     * @return the panels
     */
    public List<BraravioPanel> getPanels() {
        return panels;
    }

    /**
     * Sets the panels.
     *
     * @param panels
     *            the panels to set
     */
    public void setPanels(final List<BraravioPanel> panels) {
        this.panels = panels;
    }

    /**
     * Gets the users.
     *
     * @return the users
     */
    public Set<BraravioUser> getUsers() {
        return users;
    }

    /**
     * Sets the users.
     *
     * @param users
     *            the users to set
     */
    public void setUsers(final Set<BraravioUser> users) {
        this.users = users;
    }

    /**
     * Gets the groups.
     *
     * @return the groups
     */
    public Set<BraravioUserGroup> getGroups() {
        return groups;
    }

    /**
     * Sets the groups.
     *
     * @param groups
     *            the groups to set
     */
    public void setGroups(final Set<BraravioUserGroup> groups) {
        this.groups = groups;
    }
}
