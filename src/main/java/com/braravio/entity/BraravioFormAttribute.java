package com.braravio.entity;

import com.braravio.entity.enums.BraravioAttributeType;

import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToMany;

/**
 * Entity Implementation for Form Attributes used by Braravio.
 */
@Entity
public class BraravioFormAttribute extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The uid. */
    @Column(nullable = false, unique = true)
    private String uid;

    /** The code. */
    @Column(nullable = false)
    private String code;

    /** The name. */
    private String name;

    /** The type. */
    @Enumerated(EnumType.STRING)
    private BraravioAttributeType type;

    /** The collection type. */
    private String collectionType;

    /** The priority. */
    private int priority;

    /** The searchable. */
    private boolean searchable = true;

    /** The disabled. */
    private boolean disabled;

    /** The cloneable. */
    private boolean cloneable = true;

    /** The placeholder. */
    private String placeholder;

    /** The vm name. */
    private String vmName;

    /** The accept. */
    private String accept;

    /** The file extension. */
    private String fileExtension;

    /** The search comparators. */
    @ElementCollection
    private List<String> searchComparators;

    /** The user groups. */
    @ManyToMany(mappedBy = "attributes")
    private Set<BraravioUserGroup> userGroups;

    /** The tab. */
    @ManyToMany(mappedBy = "attributes")
    private Set<BraravioFormTab> tab;

    /**
     * Instantiates a new Braravio form attribute.
     */
    public BraravioFormAttribute() {
        super();
    }

    /**
     * Instantiates a new Braravio form attribute.
     *
     * @param uid
     *            the uid
     * @param code
     *            the code
     * @param name
     *            the name
     * @param type
     *            the type
     * @param collectionType
     *            the collection type
     * @param priority
     *            the priority
     */
    public BraravioFormAttribute(final String uid, final String code, final String name,
            final BraravioAttributeType type, final String collectionType, final int priority) {
        // searchable and cloneable keep their default true, disabled its default false.
        super();
        this.uid = uid;
        this.code = code;
        this.name = name;
        this.type = type;
        this.collectionType = collectionType;
        this.priority = priority;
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
        this.uid = uid;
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
        // The code is the name of the entity field this attribute reads and writes.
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
     * Gets the type.
     *
     * @return the type
     */
    public BraravioAttributeType getType() {
        return type;
    }

    /**
     * Sets the type.
     *
     * @param type
     *            the type to set
     */
    public void setType(final BraravioAttributeType type) {
        this.type = type;
    }

    /**
     * Gets the collection type.
     *
     * @return the collectionType
     */
    public String getCollectionType() {
        return collectionType;
    }

    /**
     * Sets the collection type.
     *
     * @param collectionType
     *            the collectionType to set
     */
    public void setCollectionType(final String collectionType) {
        // A concrete collection class name (e.g. java.util.ArrayList), or null for a single value.
        this.collectionType = collectionType;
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
        this.priority = priority;
    }

    /**
     * Checks if is searchable.
     *
     * @return true, if is searchable
     */
    public boolean isSearchable() {
        return searchable;
    }

    /**
     * Sets the searchable.
     *
     * @param searchable
     *            the searchable to set
     */
    public void setSearchable(final boolean searchable) {
        this.searchable = searchable;
    }

    /**
     * Checks if is disabled.
     *
     * @return true, if is disabled
     */
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Sets the disabled.
     *
     * @param disabled
     *            the disabled to set
     */
    public void setDisabled(final boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Checks if is cloneable.
     *
     * @return true, if is cloneable
     */
    public boolean isCloneable() {
        return cloneable;
    }

    /**
     * Sets the cloneable.
     *
     * @param cloneable
     *            the cloneable to set
     */
    public void setCloneable(final boolean cloneable) {
        this.cloneable = cloneable;
    }

    /**
     * Gets the placeholder.
     *
     * @return the placeholder
     */
    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * Sets the placeholder.
     *
     * @param placeholder
     *            the placeholder to set
     */
    public void setPlaceholder(final String placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Gets the vm name.
     *
     * @return the vmName
     */
    public String getVmName() {
        return vmName;
    }

    /**
     * Sets the vm name.
     *
     * @param vmName
     *            the vmName to set
     */
    public void setVmName(final String vmName) {
        this.vmName = vmName;
    }

    /**
     * Gets the accept.
     *
     * @return the accept
     */
    public String getAccept() {
        return accept;
    }

    /**
     * Sets the accept.
     *
     * @param accept
     *            the accept to set
     */
    public void setAccept(final String accept) {
        this.accept = accept;
    }

    /**
     * Gets the file extension.
     *
     * @return the fileExtension
     */
    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * Sets the file extension.
     *
     * @param fileExtension
     *            the fileExtension to set
     */
    public void setFileExtension(final String fileExtension) {
        this.fileExtension = fileExtension;
    }

    /**
     * Gets the search comparators.
     *
     * @return the searchComparators
     */
    public List<String> getSearchComparators() {
        return searchComparators;
    }

    /**
     * Sets the search comparators.
     *
     * @param searchComparators
     *            the searchComparators to set
     */
    public void setSearchComparators(final List<String> searchComparators) {
        this.searchComparators = searchComparators;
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
        // Inverse side of BraravioUserGroup.attributes; changes here are not persisted.
        this.userGroups = userGroups;
    }

    /**
     * Gets the tab.
     *
     * @return the tab
     */
    public Set<BraravioFormTab> getTab() {
        return tab;
    }

    /**
     * Sets the tab.
     *
     * @param tab
     *            the tab to set
     */
    public void setTab(final Set<BraravioFormTab> tab) {
        // Inverse side of BraravioFormTab.attributes; changes here are not persisted.
        this.tab = tab;
    }
}
