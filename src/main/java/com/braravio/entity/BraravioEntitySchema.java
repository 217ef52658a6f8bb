package com.braravio.entity;

import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

/**
 * Entity Implementation for Entity Schemas used by Braravio.
 */
@Entity
public class BraravioEntitySchema extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The type name. */
    @Column(nullable = false, unique = true)
    private String typeName;

    /** The primary key. */
    @Column(nullable = false)
    private String primaryKey;

    /** The spring bean. */
    @Column(nullable = false)
    private String springBean;

    /** The audit. */
    private boolean audit;

    /** The alias. */
    private String alias;

    /** The VM Name **/
    private String vmName;

    /** The View Name **/
    private String viewName;

    /** The Search VM Name **/
    private String searchVMName;

    /** The validators. */
    @ElementCollection
    private List<String> validators;

    /** The hooks. */
    @ElementCollection
    private List<String> hooks;

    /** The table config. */
    @ElementCollection
    private List<String> tableConfig;

    /** The search config. */
    @ElementCollection
    private List<String> searchConfig;

    /** The tabs. */
    @ManyToMany
    @JoinTable
    private Set<BraravioFormTab> tabs;

    /** The accesses. */
    @ManyToMany(mappedBy = "schemas")
    private Set<BraravioEntityAccess> accesses;

    /** The actions. */
    @ManyToMany
    @JoinTable
    private Set<BraravioFormAction> actions;

    /** The cloneable. */
    private boolean cloneable = true;

    /**
     * Instantiates a new Braravio entity schema.
     */
    public BraravioEntitySchema() {
    }

    /**
     * Instantiates a new Braravio entity schema.
     *
     * @param typeName
     *            the type name
     * @param alias
     *            the alias
     * @param primaryKey
     *            the primary key
     * @param springBean
     *            the spring bean
     * @param audit
     *            the audit
     * @param tableConfig
     *            the table config
     * @param searchConfig
     *            the search config
     * @param hooks
     *            the hooks
     * @param tabs
     *            the tabs
     */
    public BraravioEntitySchema(final String typeName, final String alias, final String primaryKey,
            final String springBean, final boolean audit, final List<String> tableConfig,
            final List<String> searchConfig, final List<String> hooks, final Set<BraravioFormTab> tabs) {
        // This constructor does not set validators, vmName, viewName, searchVMName, actions or
        // accesses. cloneable keeps its default of true. typeName must be non-null and unique, and
        // primaryKey and springBean non-null, or the insert is rejected.
        super();
        this.typeName = typeName;
        this.alias = alias;
        this.primaryKey = primaryKey;
        this.springBean = springBean;
        this.audit = audit;
        this.tableConfig = tableConfig;
        // The hooks and searchConfig parameters are declared in a different order from these
        // assignments. Both are List<String>, so swapped arguments still compile.
        this.hooks = hooks;
        this.searchConfig = searchConfig;
        // This set owns the schema–tab join table. BraravioFormTab.schema is mapped by "tabs", so
        // links are persisted from here.
        this.tabs = tabs;
    }

    /**
     * Gets the type name.
     *
     * @return the typeName
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Sets the type name.
     *
     * @param typeName
     *            the typeName to set
     */
    public void setTypeName(final String typeName) {
        // typeName carries a unique constraint, so setting a value another schema already uses
        // fails when flushed.
        this.typeName = typeName;
    }

    /**
     * Gets the primary key.
     *
     * @return the primaryKey
     */
    public String getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Sets the primary key.
     *
     * @param primaryKey
     *            the primaryKey to set
     */
    public void setPrimaryKey(final String primaryKey) {
        this.primaryKey = primaryKey;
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
     * Checks if is audit.
     *
     * @return the audit
     */
    public boolean isAudit() {
        return audit;
    }

    /**
     * Sets the audit.
     *
     * @param audit
     *            the audit to set
     */
    public void setAudit(final boolean audit) {
        this.audit = audit;
    }

    /**
     * Gets the validators.
     *
     * @return the validators
     */
    public List<String> getValidators() {
        return validators;
    }

    /**
     * Sets the validators.
     *
     * @param validators
     *            the validators to set
     */
    public void setValidators(final List<String> validators) {
        // The validators, hooks, tableConfig and searchConfig lists are element collections in
        // their own tables. With no order column, list order is not guaranteed to survive a
        // reload.
        this.validators = validators;
    }

    /**
     * Gets the table config.
     *
     * @return the tableConfig
     */
    public List<String> getTableConfig() {
        return tableConfig;
    }

    /**
     * Sets the table config.
     *
     * @param tableConfig
     *            the tableConfig to set
     */
    public void setTableConfig(final List<String> tableConfig) {
        this.tableConfig = tableConfig;
    }

    /**
     * Gets the tabs.
     *
     * @return the tabs
     */
    public Set<BraravioFormTab> getTabs() {
        return tabs;
    }

    /**
     * Sets the tabs.
     *
     * @param tabs
     *            the tabs to set
     */
    public void setTabs(final Set<BraravioFormTab> tabs) {
        this.tabs = tabs;
    }

    /**
     * Gets the hooks.
     *
     * @return the hooks
     */
    public List<String> getHooks() {
        return hooks;
    }

    /**
     * Sets the hooks.
     *
     * @param hooks
     *            the hooks to set
     */
    public void setHooks(final List<String> hooks) {
        this.hooks = hooks;
    }

    /**
     * Gets the alias.
     *
     * @return the alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the alias.
     *
     * @param alias
     *            the alias to set
     */
    public void setAlias(final String alias) {
        this.alias = alias;
    }

    /**
     * Gets the search config.
     *
     * @return the searchConfig
     */
    public List<String> getSearchConfig() {
        return searchConfig;
    }

    /**
     * Sets the search config.
     *
     * @param searchConfig
     *            the searchConfig to set
     */
    public void setSearchConfig(final List<String> searchConfig) {
        this.searchConfig = searchConfig;
    }

    /**
     * Gets the actions.
     *
     * @return the actions
     */
    public Set<BraravioFormAction> getActions() {
        return actions;
    }

    /**
     * Sets the actions.
     *
     * @param actions
     *            the actions to set
     */
    public void setActions(final Set<BraravioFormAction> actions) {
        // This set owns the schema–action join table. BraravioFormAction.schemas is mapped by
        // "actions".
        this.actions = actions;
    }

    /**
     * Gets the accesses.
     *
     * @return the accesses
     */
    public Set<BraravioEntityAccess> getAccesses() {
        return accesses;
    }

    /**
     * Sets the accesses.
     *
     * @param accesses
     *            the accesses to set
     */
    public void setAccesses(final Set<BraravioEntityAccess> accesses) {
        // This is the inverse side of BraravioEntityAccess.schemas. Changing only this set does not
        // change stored links.
        this.accesses = accesses;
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
     * Gets the view name.
     *
     * @return the viewName
     */
    public String getViewName() {
        return viewName;
    }

    /**
     * Sets the view name.
     *
     * @param viewName
     *            the viewName to set
     */
    public void setViewName(final String viewName) {
        this.viewName = viewName;
    }

    /**
     * Gets the search vm name.
     *
     * @return the searchVMName
     */
    public String getSearchVMName() {
        return searchVMName;
    }

    /**
     * Sets the search vm name.
     *
     * @param searchVMName
     *            the searchVMName to set
     */
    public void setSearchVMName(final String searchVMName) {
        this.searchVMName = searchVMName;
    }

    /**
     * Checks if is cloneable.
     *
     * @return the cloneable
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
        // Defaults to true for new instances. Loaded rows take the stored value.
        this.cloneable = cloneable;
    }
}
