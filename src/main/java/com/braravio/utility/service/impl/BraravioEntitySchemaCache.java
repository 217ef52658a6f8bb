package com.braravio.utility.service.impl;

import com.braravio.entity.BraravioEntitySchema;
import com.braravio.utility.service.BraravioCache;

import org.springframework.stereotype.Component;

/**
 * Cache to store {@link BraravioEntitySchema} corresponding to an entity.
 *
 */
@Component("cabin4jEntitySchemaCache")
public class BraravioEntitySchemaCache extends BraravioCache<String, BraravioEntitySchema> {

}
