/*
 * Checks an entity schema before it is accepted. Every column in its table configuration must be a
 * valid table attribute. Every field in its search configuration must be looked up on the entity's
 * class and pass the searchability check. The first failing field stops the checks and raises an
 * exception that names it. An empty or null configuration passes without checks.
 */
package com.braravio._form.validators;

import com.braravio._form.attribute.renderer.helper.TableRendererHelper;
import com.braravio._form.service.BraravioSearchService;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioHelperService;
import com.braravio.validators.BraravioEntityValidator;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("cabin4jEntitySchemaValidator")
public class BraravioEntitySchemaValidator implements BraravioEntityValidator<BraravioEntitySchema>{

    private static final Logger LOG = LoggerFactory.getLogger(BraravioEntitySchemaValidator.class);
    @Autowired
    private BraravioHelperService braravioHelperService;
    @Autowired
    private BraravioSearchService braravioSearchService;
    @Autowired
    private TableRendererHelper tableRendererHelper;

    @Override
    public void validateEntity(BraravioEntitySchema entity, BraravioEntitySchema schema) throws BraravioException {
        // Resolved once from the schema's type name and reused for every search field below.
        final Class cls = braravioHelperService.getClass(entity.getTypeName());

        if (CollectionUtils.isNotEmpty(entity.getTableConfig())) {
            for (String field : entity.getTableConfig()) {
                // Each field gets its own builder, so nothing the helper writes into it carries
                // over to the next field.
                StringBuilder names = new StringBuilder();
                if (!tableRendererHelper.isValidTableAttribute(field, entity, names)) {
                    throw new BraravioException("Attribute: " + field + " is not valid table attribute!");
                }
            }
        }

        if (CollectionUtils.isNotEmpty(entity.getSearchConfig())) {
            for (String field : entity.getSearchConfig()) {
                // Looks the field up on the class before the searchability check; its result is
                // not kept.
                braravioHelperService.getDeclaredField(field, cls);
                if (!braravioSearchService.isSearchableAttribute(entity, cls, field)) {
                    throw new BraravioException("Attribute: " + field + " is not searchable!");
                }
            }
        }
    }
}
