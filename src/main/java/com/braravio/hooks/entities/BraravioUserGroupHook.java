/*
 * Guards user group persistence. Before a save it counts the existing groups and rejects the new
 * one once a configured cap would be passed. Before an update or delete it protects the group
 * whose code is admingroup. Updates look up the stored record by primary key to compare its code
 * with the incoming one, while deletes check only the incoming entity's code.
 */
package com.braravio.hooks.entities;

import com.braravio.configuration.BraravioGeneralConfiguration;
import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUserGroup;
import com.braravio.exception.BraravioException;
import com.braravio.hooks.BraravioEntityHook;
import com.braravio.service.BraravioService;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("cabin4jUserGroupHook")
public final class BraravioUserGroupHook implements BraravioEntityHook<BraravioUserGroup> {

    private final static Logger LOG = LoggerFactory.getLogger(BraravioUserGroupHook.class);

    @Autowired
    private BraravioService braravioService;

    @Autowired
    private BraravioGeneralConfiguration braravioGeneralConfiguration;


    @Override
    public void saveHook(BraravioUserGroup entity, BraravioEntitySchema schema) throws BraravioException {
        // The number obtained here acts as the ceiling on group count, and -1 turns the check off.
        int max = braravioGeneralConfiguration.new BraravioLoader(braravioGeneralConfiguration.getEnvironment()).ug();
        if (max != -1) {
            // Only the pagination total is needed, so an unfiltered query asks for a single row
            // (arguments 1, 1). With a ceiling of 10 and 10 stored groups, 10 + 1 > 10 raises the
            // error, while with 9 stored the save goes ahead. A null result or missing pagination
            // lets the save pass unchecked.
            SearchResult<BraravioUserGroup> searchResult = braravioService.loadAllInstances(Collections.EMPTY_LIST,
                    BraravioUserGroup.class, 1, 1);
            if (null != searchResult && null != searchResult.getPagination()) {
                if (searchResult.getPagination().getTotalResults() + 1 > max) {
                    throw new BraravioException("User group count exceeds the allowed limit for the license!");
                }
            }
        }
    }

    @Override
    public void updateHook(BraravioUserGroup entity, BraravioEntitySchema schema) throws BraravioException {
        if (StringUtils.isBlank(entity.getCode())) {
            throw new BraravioException("User group undefined!");
        }
        // Loads the stored copy so the check uses the persisted code, not the incoming one. A
        // missing or duplicated key makes the helper throw.
        BraravioUserGroup userGroup = getUserGroup(entity.getPk(), schema);
        // Both codes are trimmed, so a stored ' admingroup ' saved as 'admingroup' passes, while
        // renaming the stored admingroup to anything else fails. Groups with other codes may
        // change code freely.
        if ("admingroup".equals(userGroup.getCode().trim())) {
            if (!"admingroup".equals(entity.getCode().trim())) {
                throw new BraravioException("User group 'admingroup' code cannot be updated!");
            }
        }
    }

    @Override
    public void deleteHook(BraravioUserGroup entity, BraravioEntitySchema schema) throws BraravioException {
        if (StringUtils.isBlank(entity.getCode())) {
            throw new BraravioException("User group undefined!");
        }
        // Looks only at the incoming entity's code and does no database lookup.
        if ("admingroup".equals(entity.getCode().trim())) {
            throw new BraravioException("User group 'admingroup' cannot be deleted!");
        }
    }

    /**
     * Filters on the schema's primary key attribute and demands exactly one match, throwing on
     * zero or several.
     */
    private BraravioUserGroup getUserGroup(Long pk, BraravioEntitySchema schema) {
        SearchResult<BraravioUserGroup> result = this.braravioService.loadAllInstances(
                Collections.singletonList(
                        new SearchParams(schema.getPrimaryKey(), "equals", pk)),
                BraravioUserGroup.class, -1, -1);
        if (CollectionUtils.isEmpty(result.getResults())) {
            throw new BraravioException("No user found in database for: " + pk);
        } else if (result.getResults().size() > 1) {
            throw new BraravioException("More than one user found in database for: " + pk);
        }
        return result.getResults().get(0);
    }


}
