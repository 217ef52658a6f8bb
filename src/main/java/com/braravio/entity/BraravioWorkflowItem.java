/*
 * Persists a link between an item, known by its key string and type, and a workflow instance,
 * along with a lock flag. The table index over itempk and itemType covers lookups by that pair.
 * Before each insert and update, an item without a workflow instance is forced unlocked, so locked
 * stays true only while the item belongs to an instance.
 */
package com.braravio.entity;

import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

@Entity
@Table(indexes = {@Index(name = "C4J_WRKFLWITEM_INDEX", columnList = "itempk,itemType")})
public class BraravioWorkflowItem extends BraravioItem {

    private static final long serialVersionUID = 1L;
    // Together with itemType this forms the indexed lookup key.
    private String itempk;
    private String itemType;
    private String typeName;
    @ManyToOne
    @JoinColumn
    private BraravioWorkflowInstance workflowInstance;
    private boolean locked;

    public String getItempk() {
        return itempk;
    }

    public void setItempk(String itempk) {
        this.itempk = itempk;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public BraravioWorkflowInstance getWorkflowInstance() {
        return workflowInstance;
    }

    public void setWorkflowInstance(BraravioWorkflowInstance workflowInstance) {
        this.workflowInstance = workflowInstance;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }


    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    // The parent callback runs first; clearing workflowInstance on an item therefore also releases
    // its lock at the next save.
    @PrePersist
    @Override
    protected void onCreate() {
        super.onCreate();
        if (null == workflowInstance) {
            setLocked(false);
        }
    }

    @PreUpdate
    @Override
    protected void onUpdate() {
        super.onUpdate();
        if (null == workflowInstance) {
            setLocked(false);
        }
    }
}
