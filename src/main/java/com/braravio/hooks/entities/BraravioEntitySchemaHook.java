/*
 * Caps how many entity schemas may exist by checking the current count before a new schema is
 * saved. The limit comes from a loader built on the general configuration's environment, and the
 * current total is read from the pagination of a search on BraravioEntitySchema.
 */
package com.braravio.hooks.entities;

import com.braravio.configuration.BraravioGeneralConfiguration;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.exception.BraravioException;
import com.braravio.hooks.BraravioEntityHook;
import com.braravio.service.BraravioService;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("cabin4jEntitySchemaHook")
public final class BraravioEntitySchemaHook implements BraravioEntityHook<BraravioEntitySchema> {

    private final static Logger LOG = LoggerFactory.getLogger(BraravioEntitySchemaHook.class);

    @Autowired
    private BraravioService braravioService;

    @Autowired
    private BraravioGeneralConfiguration braravioGeneralConfiguration;

    @Override
    public void saveHook(BraravioEntitySchema entity, BraravioEntitySchema schema) throws BraravioException {
        // -1 turns the limit off; any other value is the highest schema count allowed after the
        // save.
        int max = braravioGeneralConfiguration.new BraravioLoader(braravioGeneralConfiguration.getEnvironment()).s();
        if (max != -1) {
            SearchResult<BraravioEntitySchema> searchResult = braravioService.loadAllInstances(Collections.EMPTY_LIST,
                    BraravioEntitySchema.class, 1, 1);
            // If the search returns no result or no pagination, the check is skipped and the save
            // goes ahead.
            if (null != searchResult && null != searchResult.getPagination()) {
                // The pending schema counts as one more, so with max 5 a total of 5 gives 6 > 5
                // and throws, while a total of 4 gives 5 > 5, false, and the save proceeds.
                if (searchResult.getPagination().getTotalResults() + 1 > max) {
                    throw new BraravioException("Schema count exceeds the allowed limit for the license!");
                }
            }
        }
    }


}
