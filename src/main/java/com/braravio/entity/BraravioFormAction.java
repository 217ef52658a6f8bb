package com.braravio.entity;

import com.braravio.entity.enums.BraravioActionType;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Enumerated;
import javax.persistence.ManyToMany;

/**
 * Entity Implementation for Actions(Custom Buttons) used by Braravio.
 */
@Entity
public class BraravioFormAction extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The uid. */
    @Column(nullable = false, unique = true)
    private String uid;

    /** The button name. */
    @Column(nullable = false)
    private String buttonName;

    /** The spring bean. */
    @Column
    private String springBean;

    /** The type. */
    @Enumerated
    @Column(nullable = false)
    private BraravioActionType type = BraravioActionType.Link;

    /** The priority. */
    private int priority;

    /** The css class. */
    private String cssClass;

    /** The user groups. */
    @ManyToMany(mappedBy = "actions")
    private Set<BraravioUserGroup> userGroups;

    /** The schemas. */
    @ManyToMany(mappedBy = "actions")
    private Set<BraravioEntitySchema> schemas;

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
        // uid must be non-null and unique across actions, or the insert or flush is rejected.
        this.uid = uid;
    }

    /**
     * Gets the button name.
     *
     * @return the buttonName
     */
    public String getButtonName() {
        return buttonName;
    }

    /**
     * Sets the button name.
     *
     * @param buttonName
     *            the buttonName to set
     */
    public void setButtonName(final String buttonName) {
        // buttonName must be non-null. springBean may stay null.
        this.buttonName = buttonName;
    }

    /**
     * Gets the spring bean.
     *
     * @return the springBean
     */
    public String getSpringBean() {
        return springBean;
    }

    /**
     * Sets the spring bean.
     *
     * @param springBean
     *            the springBean to set
     */
    public void setSpringBean(final String springBean) {
        this.springBean = springBean;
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
        // This is the inverse side of BraravioUserGroup.actions. Group links are persisted only
        // through the group's set.
        this.userGroups = userGroups;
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
        // This is the inverse side of BraravioEntitySchema.actions. Changing only this set does not
        // change stored links.
        this.schemas = schemas;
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
        // Defaults to 0. No ordering by priority is applied in this class.
        this.priority = priority;
    }

    /**
     * Gets the css class.
     *
     * @return the cssClass
     */
    public String getCssClass() {
        return cssClass;
    }

    /**
     * Sets the css class.
     *
     * @param cssClass
     *            the cssClass to set
     */
    public void setCssClass(final String cssClass) {
        this.cssClass = cssClass;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public BraravioActionType getType() {
        return type;
    }

    /**
     * Sets the type.
     *
     * @param type
     *            the type to set
     */
    public void setType(final BraravioActionType type) {
        // With no EnumType given, the type is stored by ordinal. Reordering BraravioActionType
        // constants changes the meaning of existing rows. New actions default to Link, and the
        // column is non-null.
        this.type = type;
    }
}
