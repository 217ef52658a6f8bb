package com.braravio._form.service;

import com.braravio.data.KeyValueData;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioHelperService;

import java.util.List;
import java.util.Map;

/**
 * To place all generic entity methods -- wraps Class and instance based operations.
 */
public interface BraravioEntityHelperService extends BraravioHelperService {

    String randomAlphaNumericKey();

    /**
     * vmName names the template that contentMap is rendered with. AbstractBraravioFormService
     * passes "form" unless the schema sets its own template name.
     */
    String createContent(Map<String,Object> contentMap, String vmName) throws BraravioException;

    List<KeyValueData> getEntityTypeHierarchy(String rootType);

}
