package com.braravio.entity;

import javax.persistence.Entity;

/**
 * Sample Braravio Entity.
 */
@Entity
public class Braravio extends BraravioItem {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;
}
