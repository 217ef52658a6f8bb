/*
 * Base for entity persistence strategies that supplies two shared steps, schema-driven validation
 * and lifecycle hooks, plus Spring-injected services that subclasses reach through the getters.
 * Both steps read bean names from the schema, resolve each one through SpringUtils, and call the
 * beans in list order, so the first failure stops the rest. Both handle exceptions the same way: a
 * BraravioException from a bean passes through as is, and any other exception is wrapped with the
 * schema type name. Subclasses decide when to call validateForm and which hook type to pass to
 * invokeHook around each operation.
 */
package com.braravio.strategy.impl;

import com.braravio._form.service.BraravioSearchService;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.exception.BraravioException;
import com.braravio.hooks.BraravioEntityHook;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioHelperService;
import com.braravio.strategy.BraravioStrategy;
import com.braravio.utility.SpringUtils;
import com.braravio.validators.BraravioEntityValidator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public abstract class AbstractBraravioStrategy implements BraravioStrategy {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractBraravioStrategy.class);
    @Autowired
    private BraravioSecurityService braravioSecurityService;
    @Autowired
    private BraravioHelperService braravioHelperService;
    /**
     * Used by validateForm and invokeHook to look up validator and hook beans by the names listed
     * on the schema.
     */
    @Autowired
    private SpringUtils springUtils;
    @Autowired
    private BraravioSearchService braravioSearchService;



    /**
     * Runs every validator bean named on the schema against the entity and returns normally only
     * if all of them do; a null or empty validator list means no checks at all.
     */
    protected <T> void validateForm(T entity, BraravioEntitySchema schema) {
        if (!CollectionUtils.isEmpty(schema.getValidators())) {
            for (String validator : schema.getValidators()) {
                // Blank names are skipped, and names are trimmed before lookup, so a name written
                // with surrounding spaces resolves the same bean as the bare name.
                if (StringUtils.isNotBlank(validator)) {
                    BraravioEntityValidator entityValidator = null;
                    // A lookup failure is wrapped with the validator name and the entity's class
                    // name.
                    try {
                        entityValidator = getSpringUtils().getBean(validator.trim(), BraravioEntityValidator.class);
                    } catch (Exception e) {
                        throw new BraravioException("Unable to resolve validator bean: " + validator + " for entity: " + entity.getClass().getName(), e);
                    }
                    // Guards against a lookup that returns null instead of throwing.
                    if (null == entityValidator) {
                        throw new BraravioException("Validator: " + validator + " bean instance cannot be null.");
                    }
                    try {
                        entityValidator.validateEntity(entity, schema);
                    } catch (BraravioException ce) {
                        throw ce; //we are doing this to avoid rewrapping of exception
                    } catch (Exception e) {
                        throw new BraravioException("Exception occured while validating entity of Type: " + schema.getTypeName() + "; " + e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * invokes all the hooks defined on this schema
     *
     * @param entity   the owner class
     * @param schema   the definition
     * @param hookType invoke particular type of hooks; This value is a must!
     */
    protected <T> void invokeHook(T entity, BraravioEntitySchema schema, String hookType) {
        // Hooks run in list order for the given phase, so a hook that throws stops all later ones.
        if (!CollectionUtils.isEmpty(schema.getHooks())) {
            for (String hook : schema.getHooks()) {
                if (StringUtils.isNotBlank(hook)) {
                    BraravioEntityHook formHook = null;
                    try {
                        formHook = getSpringUtils().getBean(hook.trim(), BraravioEntityHook.class);
                    } catch (Exception e) {
                        throw new BraravioException("Unable to resolve Hook bean: " + hook + " for entity: " + entity.getClass().getName(), e);
                    }
                    if (null == formHook) {
                        throw new BraravioException("Unable to get instance for hook: " + hook);
                    }

                    try {
                        // Each hook type string maps to one method on the hook bean. An unmatched
                        // string such as "afterDelete" calls nothing, but every named hook is
                        // still resolved. A null hookType makes the switch throw
                        // NullPointerException, which the catch below wraps, but only when at
                        // least one non-blank hook is listed.
                        switch (hookType) {
                            case "load":
                                formHook.loadHook(entity, schema);
                                break;
                            case "save":
                                formHook.saveHook(entity, schema);
                                break;

                            case "afterSave":
                                formHook.afterSaveHook(entity, schema);
                                break;

                            case "update":
                                formHook.updateHook(entity, schema);
                                break;

                            case "afterUpdate":
                                formHook.afterUpdateHook(entity, schema);
                                break;

                            case "delete":
                                formHook.deleteHook(entity, schema);
                                break;

                            case "refresh":
                                formHook.refreshHook(entity, schema);
                                break;

                            case "afterRefresh":
                                formHook.afterRefreshHook(entity, schema);
                                break;
                        }
                    } catch (BraravioException ce) {
                        throw ce; //we are doing this to avoid rewrapping of exception
                    } catch (Exception e) {
                        // Non-Braravio failures are wrapped with the hook type and schema type
                        // name.
                        throw new BraravioException("Exception occured while performing: " + hookType + " for entity type: " + schema.getTypeName() + "; " + e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * The accessors expose the injected services to subclasses; each setter replaces the instance
     * Spring injected.
     */
    public BraravioSecurityService getBraravioSecurityService() {
        return braravioSecurityService;
    }

    public void setBraravioSecurityService(BraravioSecurityService braravioSecurityService) {
        this.braravioSecurityService = braravioSecurityService;
    }

    public BraravioHelperService getBraravioHelperService() {
        return braravioHelperService;
    }

    public void setBraravioHelperService(BraravioHelperService braravioHelperService) {
        this.braravioHelperService = braravioHelperService;
    }

    public SpringUtils getSpringUtils() {
        return springUtils;
    }

    public void setSpringUtils(SpringUtils springUtils) {
        this.springUtils = springUtils;
    }

    public BraravioSearchService getBraravioSearchService() {
        return braravioSearchService;
    }

    public void setBraravioSearchService(BraravioSearchService braravioSearchService) {
        this.braravioSearchService = braravioSearchService;
    }
}
