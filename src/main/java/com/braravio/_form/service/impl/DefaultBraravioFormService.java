/*
 * Builds the form, tab, reference-table and search-page output for entities described by schemas,
 * and turns submitted multipart form data into saved or updated instances. Most public methods
 * first turn an entity name into a schema and class through the helper service, load instances
 * through the service from the superclass, and pass rendering to the superclass generators or the
 * table renderer helper. Submissions go through parseHttpServletRequest, which reads the JSON
 * "formData" parameter into ResponseData and adds uploaded files to its fields. form and tab work
 * as a pair: form leaves placeholders for lazy tabs, and tab later renders one tab by its uid.
 */
package com.braravio._form.service.impl;

import com.braravio._form.action.BraravioEntityAction;
import com.braravio._form.data.SearchQuery;
import com.braravio._form.data.TableData;
import com.braravio._form.service.BraravioSearchService;
import com.braravio.comparators.BraravioFormTabComparator;
import com.braravio.data.FormTabData;
import com.braravio.data.PaginationData;
import com.braravio.data.ResponseData;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.entity.BraravioFormTab;
import com.braravio.exception.BraravioException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Registered under an explicit bean name, so lookups by name must use this string rather than a
 * name derived from the class.
 */
@Service("cabin4jFormService")
public class DefaultBraravioFormService extends AbstractBraravioFormService
{

    private static final Logger    LOG      = LoggerFactory.getLogger(DefaultBraravioFormService.class);

    /**
     * Used only by the request-based generateSearchPage, to turn the raw "query" parameter into
     * filters and paging values.
     */
    @Autowired
    private BraravioSearchService   braravioSearchService;


    /**
     * Fills responseMap with "displayName" as a side effect and returns the output of generateForm
     * for the tab map built here.
     */
    @Override
    public String form(String entity, String pk, boolean newForm, boolean isUse, boolean clone, Map<String, Object> responseMap) throws BraravioException
    {

        BraravioEntitySchema schema = getBraravioEntityHelperService().entitySchema(entity);
        Class entityClass = getBraravioEntityHelperService().getClass(schema.getTypeName());

        Object instance = null;
        // When editing, a loaded instance may be a subclass of the schema's class; if that
        // subclass has its own schema, the schema and class switch to it so its attributes and
        // tabs are used, otherwise the base schema is kept.
        if (!newForm) {
            instance = getBraravioService().loadInstance(pk, entityClass);
            if (null != instance && !entityClass.equals(instance.getClass())) {
                String newEntity = instance.getClass().getName();
                if (getBraravioEntityHelperService().entitySchemaExists(newEntity)) {
                    schema = getBraravioEntityHelperService().entitySchema(newEntity);
                    entityClass = instance.getClass();

                    // Loads the record again, this time with the concrete class as the requested
                    // type.
                    instance = getBraravioService().loadInstance(pk, entityClass);
                }
            }
        }

        // The alias wins only when it is not null, empty or whitespace; otherwise the type name is
        // shown.
        if (StringUtils.isNotBlank(schema.getAlias()))
            responseMap.put("displayName", schema.getAlias());
        else
            responseMap.put("displayName", schema.getTypeName());

        // The insertion order keeps the sorted tab order for rendering, and each entry is keyed by
        // a fresh random id that is also stored as the FormTabData id.
        Map<String, FormTabData> tabMap = new LinkedHashMap<String, FormTabData>();
        if (!CollectionUtils.isEmpty(schema.getTabs())) {
            // The TreeSet sorts by the comparator, and tabs that it rates as equal are kept only
            // once.
            TreeSet<BraravioFormTab> tabSet = new TreeSet<BraravioFormTab>(new BraravioFormTabComparator());
            tabSet.addAll(schema.getTabs());

            // The first tab is always rendered eagerly; later lazy tabs are loaded on demand
            boolean flag = true;
            for (BraravioFormTab tab : tabSet) {
                String id = getBraravioEntityHelperService().randomAlphaNumericKey();
                // Example: editing a stored entity with three tabs where the second is lazy gives
                // tab one rendered ("true"), tab two a placeholder with empty content ("false"),
                // and tab three rendered because it is not lazy; for a new form or a clone every
                // tab is rendered.
                if (tab.isLazyLoad() && !clone && !newForm && !flag) {
                    tabMap.put(id, new FormTabData(id, tab.getUid(), tab.getName(), "", "false"));
                } else {
                    tabMap.put(id, new FormTabData(id, tab.getUid(), tab.getName(), generateTab(schema, entityClass, instance, tab, clone), "true"));
                }
                // Cleared after the first pass, so only the first sorted tab skips the lazy check.
                flag = false;
            }
        }
        return generateForm(schema, newForm, isUse, clone, pk, tabMap);
    }


    /**
     * Renders the content of one tab for a stored instance, as used for tabs that form left empty;
     * returns an empty string when the schema has no tabs or no uid matches.
     */
    @Override
    public String tab(String entity, String pk, String tabUid) throws BraravioException
    {

        BraravioEntitySchema schema = getBraravioEntityHelperService().entitySchema(entity);
        Class entityClass = getBraravioEntityHelperService().getClass(schema.getTypeName());
        Object instance = getBraravioService().loadInstance(pk, entityClass);

        // Switches schema and class to the concrete subclass when it has a schema, but keeps the
        // instance already loaded.
        if (null != instance && !entityClass.equals(instance.getClass())) {
            String newEntity = instance.getClass().getName();
            if (getBraravioEntityHelperService().entitySchemaExists(newEntity)) {
                schema = getBraravioEntityHelperService().entitySchema(newEntity);
                entityClass = instance.getClass();

            }
        }

        String tabStr = "";
        if (!CollectionUtils.isEmpty(schema.getTabs())) {

            // Walks the schema's tabs in their stored order, not the comparator order, and stops
            // at the first uid match; clone is always false here.
            for (BraravioFormTab tab : schema.getTabs()) {
                if (tab.getUid().equals(tabUid)) {
                    tabStr = generateTab(schema, entityClass, instance, tab, false);
                    break;
                }
            }
        }
        return tabStr;
    }


    /**
     * Reads the collection held by the given attribute of a stored instance, finds the schema of
     * its element type from the attribute's generic type, and renders those elements as a
     * reference table.
     */
    @Override
    public String generateReferenceResult(String entity, String pk, String attribute) throws BraravioException
    {
        BraravioEntitySchema schema = getBraravioEntityHelperService().entitySchema(entity);
        Class entityClass = getBraravioEntityHelperService().getClass(schema.getTypeName());

        Object entityInstance = getBraravioService().loadInstance(pk, entityClass);
        BraravioFormAttribute attr = getBraravioEntityHelperService().getAttribute(schema, attribute);

        Collection valuesUsedInReferenceObject = getCollectionValue(entityInstance, entityClass, attr);
        BraravioEntitySchema tableSchema = getBraravioEntityHelperService().entitySchema(getBraravioEntityHelperService().getGenericType(attr, entityClass));

        return getTableRendererHelper().generateReferenceTableContent(valuesUsedInReferenceObject, tableSchema, attr);
    }


    /**
     * Checks the parsed fields in a fixed order, with a separate message for each case: fields
     * present, then "parentType" present and not blank, then "attribute" present and not blank.
     */
    @Override
    public String generateUseSelected(String type, MultipartHttpServletRequest request) throws BraravioException
    {
        ResponseData data = parseHttpServletRequest(request);

        if (CollectionUtils.isEmpty(data.getFields()))
            throw new BraravioException("Parameters missing from the request.");
        if (!data.getFields().containsKey("parentType"))
            throw new BraravioException("Parameter 'parentType' missing from the request.");
        // A key that is present but holds null becomes null here and then fails the blank check,
        // giving the "Value of parameter" message rather than the "missing" one.
        String parentType = null != data.getFields().get("parentType") ? data.getFields().get("parentType").toString().trim() : null;
        if (StringUtils.isBlank(parentType))
            throw new BraravioException("Value of parameter 'parentType' missing from the request.");
        if (!data.getFields().containsKey("attribute"))
            throw new BraravioException("Parameter 'attribute' missing from the request.");
        String attribute = null != data.getFields().get("attribute") ? data.getFields().get("attribute").toString().trim() : null;
        if (StringUtils.isBlank(attribute))
            throw new BraravioException("Value of parameter 'attribute' missing from the request.");

        BraravioEntitySchema parentSchema = getBraravioEntityHelperService().entitySchema(parentType);
        BraravioFormAttribute parentAttribute = getBraravioEntityHelperService().getAttribute(parentSchema, attribute);
        // The type argument names the schema of the selected rows, while the parent attribute
        // decides how the reference table is rendered.
        BraravioEntitySchema tableSchema = getBraravioEntityHelperService().entitySchema(type);

        Collection valuesUsedInReferenceObject = getCollectionValueForUseSelected(tableSchema, data);

        return getTableRendererHelper().generateReferenceTableContent(valuesUsedInReferenceObject, tableSchema, parentAttribute);
    }


    /**
     * Loads one page with no filters, passing an empty parameter list.
     */
    @Override
    public Map<String, PaginationData> generateSearchPage(String entity, String queryparams, boolean table, String cardinality, int pageSize, int currentPage) throws BraravioException
    {
        BraravioEntitySchema schema = getBraravioEntityHelperService().entitySchema(entity);
        Class entityClass = getBraravioEntityHelperService().getClass(schema.getTypeName());

        SearchResult results = getBraravioService().loadAllInstances(Collections.EMPTY_LIST, entityClass, pageSize, currentPage);

        // Returns an immutable one-entry map whose key is the rendered content and whose value is
        // the pagination of the same result.
        return Collections.singletonMap(getTableRendererHelper().generateContent(schema, entityClass, results.getResults(), table, cardinality), results.getPagination());
    }


    /**
     * Takes page size, current page, table flag and cardinality from the parsed query rather than
     * from method arguments.
     */
    @Override
    public Map<String, PaginationData> generateSearchPage(String entity, MultipartHttpServletRequest request) throws BraravioException
    {

        BraravioEntitySchema schema = getBraravioEntityHelperService().entitySchema(entity);
        Class entityClass = getBraravioEntityHelperService().getClass(schema.getTypeName());
        SearchQuery query = braravioSearchService.parseSearchQuery(request.getParameter("query"), schema, entityClass);
        SearchResult results = getBraravioService().loadAllInstances(query.getParams(), entityClass, query.getPageSize(), query.getCurrentPage());
        return Collections.singletonMap(getTableRendererHelper().generateContent(schema, entityClass, results.getResults(), query.isTable(), query.getCardinality()), results.getPagination());
    }


    /**
     * Returns an id in every path: the given id after an update, otherwise the value returned by
     * save for a new instance.
     */
    @Override
    public String parseFormData(MultipartHttpServletRequest request, String entity, boolean newForm, String id) throws BraravioException
    {
        ResponseData data = parseHttpServletRequest(request);

        BraravioEntitySchema metaData = getBraravioEntityHelperService().entitySchema(entity);
        Class cls = getBraravioEntityHelperService().getClass(metaData.getTypeName());

        // Example: editing id "7" updates the stored record and returns "7"; if nothing is stored
        // under "7", a new instance is built from the data and saved instead.
        if (!newForm) {

            Object instance = getBraravioService().loadInstance(id, cls);
            if (null != instance) {
                createEntityFromResponse(instance, data, cls, metaData);
                // The update receives the names of all submitted fields, including the file part
                // names added by parseHttpServletRequest.
                getBraravioService().update(instance, data.getFields().keySet());
                return id;
            }

            // Reached only when editing and no instance was found for the id.
            try {
                // The entity class needs an accessible no-argument constructor; otherwise the call
                // fails with BraravioException.
                instance = cls.newInstance();
            } catch (Exception e) {
                throw new BraravioException("Exception occured while creating new instance of type: " + cls.getName(), e);
            }

            createEntityFromResponse(instance, data, cls, metaData);

            return getBraravioService().save(instance);

        }

        Object instance = null;
        try {
            instance = cls.newInstance();
        } catch (Exception e) {
            throw new BraravioException("Exception occured while creating new instance of type: " + cls.getName(), e);
        }

        createEntityFromResponse(instance, data, cls, metaData);

        return getBraravioService().save(instance);

    }


    /**
     * Passes the entity string straight to getClass without a schema lookup, unlike the other
     * methods that use the schema's type name.
     */
    @Override
    public void removeEntity(String entity, String pk) throws BraravioException
    {
        Class cls = getBraravioEntityHelperService().getClass(entity);
        getBraravioService().remove(pk, cls);
    }


    @Override
    public List<BraravioEntitySchema> getEntityList() throws BraravioException
    {
        // Returns the schema list from the superclass.
        return entities();
    }


    /**
     * Throws when "formData" is missing or blank, or when it is not valid JSON for ResponseData.
     */
    private ResponseData parseHttpServletRequest(MultipartHttpServletRequest request) throws BraravioException
    {
        ResponseData data = new ResponseData();
        if (StringUtils.isNotBlank(request.getParameter("formData"))) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                data = mapper.readValue(request.getParameter("formData"), ResponseData.class);
            } catch (IOException e) {
                throw new BraravioException("Exception occured while parsing form data!", e);
            }
            // Uploaded files are added to the fields under their request part names
            if (!CollectionUtils.isEmpty(request.getFileMap())) {
                // Also true for a null map, so the files always have a map to go into.
                if (CollectionUtils.isEmpty(data.getFields()))
                    data.setFields(new HashMap<String, Object>());
                Map<String, Object> fields = data.getFields();
                for (String key : request.getFileMap().keySet()) {
                    // A file part with the same name as a JSON field replaces that field's value.
                    fields.put(key, request.getFileMap().get(key));
                }
            }
        } else
            throw new BraravioException("Form data missing from request!");
        return data;
    }


    /**
     * Looks up a bean by trimmed id that must be a BraravioEntityAction, loads the instance by pk,
     * and returns whatever the action returns for that instance and schema.
     */
    @Override
    public String executeFormAction(String entity, String pk, String beanId) throws BraravioException
    {
        BraravioEntityAction action = null;
        try {
            // A null beanId fails at trim() inside the try and is rethrown as BraravioException,
            // the same as a failed bean lookup.
            action = this.getSpringUtils().getBean(beanId.trim(), BraravioEntityAction.class);
        } catch (Exception e) {
            throw new BraravioException("Exception occured while loading bean: " + beanId, e);
        }
        // Covers a lookup that returns null instead of throwing.
        if (null == action)
            throw new BraravioException("Something went wrong ! Bean cannot be null for bean id:" + beanId);

        BraravioEntitySchema schema = getBraravioEntityHelperService().entitySchema(entity);
        Class entityClass = getBraravioEntityHelperService().getClass(schema.getTypeName());

        return action.executeAction(getBraravioService().loadInstance(pk, entityClass), schema);
    }


    /**
     * Passes -1 for both page size and current page, unlike the search pages, and returns table
     * rows built from the results instead of rendered content.
     */
    @Override
    public List<TableData> generateReferenceSelectResult(String entity) throws BraravioException
    {
        BraravioEntitySchema schema = getBraravioEntityHelperService().entitySchema(entity);
        Class entityClass = getBraravioEntityHelperService().getClass(schema.getTypeName());
        SearchResult results = getBraravioService().loadAllInstances(Collections.EMPTY_LIST, entityClass, -1, -1);
        return getTableRendererHelper().getTableRows(results.getResults(), schema);
    }
}
