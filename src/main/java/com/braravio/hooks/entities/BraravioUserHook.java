/*
 * Guards user persistence. Saves are checked against a configured cap on user count and have their
 * password encoded. Updates encode a password only when it differs from the stored one, and
 * deletes of the user coded admin are refused. Updates fetch the stored user by code through a
 * helper that requires exactly one match, so the comparison runs against the persisted password.
 */
package com.braravio.hooks.entities;

import com.braravio.configuration.BraravioGeneralConfiguration;
import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUser;
import com.braravio.exception.BraravioException;
import com.braravio.hooks.BraravioEntityHook;
import com.braravio.service.BraravioPasswordService;
import com.braravio.service.BraravioService;
import com.braravio.utility.service.BraravioCompressionService;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("cabin4jUserHook")
public final class BraravioUserHook implements BraravioEntityHook<BraravioUser> {

    private final static Logger LOG = LoggerFactory.getLogger(BraravioUserHook.class);

    @Autowired
    private BraravioPasswordService braravioPasswordService;

    @Autowired
    private BraravioService braravioService;

    @Autowired
    private BraravioGeneralConfiguration braravioGeneralConfiguration;

    @Autowired
    private BraravioCompressionService braravioCompressionService;

    /**
     * Loading needs no extra handling, so this hook does nothing.
     */
    @Override
    public void loadHook(BraravioUser entity, BraravioEntitySchema schema) throws BraravioException {
    }

    @Override
    public void saveHook(BraravioUser entity, BraravioEntitySchema schema) throws BraravioException {
        // Same cap rule as for user groups, with -1 disabling it. With a cap of 50, a total of 49
        // stored users lets the save through (50 > 50 is false), and 50 stored rejects it.
        int max = braravioGeneralConfiguration.new BraravioLoader(braravioGeneralConfiguration.getEnvironment()).u();
        if (max != -1) {
            SearchResult<BraravioUser> searchResult = braravioService.loadAllInstances(Collections.EMPTY_LIST,
                    BraravioUser.class, 1, 1);
            if (null != searchResult && null != searchResult.getPagination()) {
                if (searchResult.getPagination().getTotalResults() + 1 > max) {
                    throw new BraravioException("User count exceeds the allowed limit for the license!");
                }
            }
        }
        // Runs after the count check, so a rejected save never encodes. A blank password is left
        // as given rather than encoded.
        if (StringUtils.isNotBlank(entity.getPassword())) {
            entity.setPassword(braravioPasswordService.encodePassword(entity.getPassword()));
        }
    }

    @Override
    public void updateHook(BraravioUser entity, BraravioEntitySchema schema) throws BraravioException {
        if (StringUtils.isBlank(entity.getCode())) {
            throw new BraravioException("User undefined!");
        }
        // Matches by code, not primary key, so the incoming code must already exist in storage.
        BraravioUser user = getUser(entity.getCode());
        if (StringUtils.isNotEmpty(user.getPassword())) {
            // An incoming value equal to the stored one is taken to be the already encoded
            // password and left alone, so it is not encoded a second time.
            if (!user.getPassword().equals(entity.getPassword())) {
                if (StringUtils.isNotBlank(entity.getPassword())) {
                    entity.setPassword(braravioPasswordService.encodePassword(entity.getPassword()));
                } else {
                    // When a stored password exists and a blank one arrives, the field is cleared
                    // to null.
                    entity.setPassword(null);
                }
            }
        } else {
            // With no stored password, only a non-blank incoming value is encoded, and a blank one
            // stays as sent.
            if (StringUtils.isNotBlank(entity.getPassword())) {
                entity.setPassword(braravioPasswordService.encodePassword(entity.getPassword()));
            }
        }
    }

    @Override
    public void deleteHook(BraravioUser entity, BraravioEntitySchema schema) throws BraravioException {
        if (StringUtils.isBlank(entity.getCode())) {
            throw new BraravioException("User undefined!");
        }
        // The comparison is trimmed, so ' admin ' is refused too, and it looks only at the
        // incoming entity.
        if ("admin".equals(entity.getCode().trim())) {
            throw new BraravioException("User 'admin' cannot be deleted!");
        }
    }

    /**
     * Queries on the 'code' attribute and returns the single match, throwing when none or more
     * than one are found.
     */
    private BraravioUser getUser(String code) {
        SearchResult<BraravioUser> result = this.braravioService.loadAllInstances(Collections.singletonList(
                new SearchParams("code", "equals", code)), BraravioUser.class, -1, -1);
        if (CollectionUtils.isEmpty(result.getResults())) {
            throw new BraravioException("No user found in database for: " + code);
        } else if (result.getResults().size() > 1) {
            throw new BraravioException("More than one user found in database for: " + code);
        }
        return result.getResults().get(0);
    }


}
