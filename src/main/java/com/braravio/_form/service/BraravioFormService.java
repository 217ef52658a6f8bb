package com.braravio._form.service;

import com.braravio._form.data.TableData;
import com.braravio.data.PaginationData;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.exception.BraravioException;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartHttpServletRequest;

public interface BraravioFormService {

    /**
     * Generates the Form and Tabs for given Entity Object.<br>
     * if @param clone is true and its @param schema is enabled to clone -- then an New Object is initialized.
     * @param entityPK  -- Primary Key of Entity Object.
     * @param isNew  -- Is it a new form initialization.
     * @param isUse  -- On Reference attribute -- if +Use is clicked this will be true.
     * @param clone  -- If an Object has to be cloned.
     * @param paths  -- Its on using Use functionality.
     * @return   Generates the Form String
     * @throws BraravioException
     */
    String form(String typeName, String entityPK, boolean isNew, boolean isUse, boolean clone, Map<String, Object> paths) throws BraravioException;

    /**
     * Generates the Tab for given Object.
     * @param tabCode EntityTabPK
     * @throws BraravioException
     */
    String tab(String typeName, String entityPK, String tabCode) throws BraravioException ;

    /**
     * Renders the entries that attributeCode references on the entity entityPK as a table.
     */
    String generateReferenceResult(String typeName, String entityPK, String attributeCode) throws BraravioException;

    String generateUseSelected(String typeName, MultipartHttpServletRequest request) throws BraravioException;

    /**
     * The other overload takes the type name and the multipart request in place of these explicit
     * search and paging arguments.
     */
    Map<String, PaginationData> generateSearchPage(String typeName, String queryParams, boolean table, String cardinality, int pageSize, int currentPage) throws BraravioException;

    List<TableData> generateReferenceSelectResult(String typeName) throws BraravioException;

    Map<String, PaginationData> generateSearchPage(String typeName, MultipartHttpServletRequest request) throws BraravioException;

    /**
     * typeName and id are plain strings. isNew marks the submission of a new form, like the isNew
     * flag of form.
     */
    String parseFormData(MultipartHttpServletRequest multipartHttpServletRequest, String typeName, boolean isNew, String id) throws BraravioException;

    void removeEntity(String typeName, String entityPK) throws BraravioException;

    List<BraravioEntitySchema> getEntityList() throws BraravioException;

    /**
     * Unlike the other methods here, this one declares no BraravioException, so failures cannot
     * reach callers as that checked type.
     */
    String executeFormAction(String typeName, String entityPK, String actionName);
}
