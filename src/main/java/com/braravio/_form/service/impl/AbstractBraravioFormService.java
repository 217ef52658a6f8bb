/*
 * Abstract base for the form service that turns entity schemas into HTML forms and writes
 * submitted form data back onto entity objects. generateForm puts the form's flags, access rights,
 * actions and pre-rendered tabs into a context map and renders it through a named template.
 * generateTab walks a tab's attributes in sorted order, skips those the current user cannot
 * access, and hands each one to the renderer chosen by its category and type.
 * createEntityFromResponse runs the other way, sending each parsed field to the same renderer's
 * setAttributeValue. Concrete subclasses supply the BraravioFormService methods themselves and
 * build on these helpers.
 */
package com.braravio._form.service.impl;

import com.braravio._form.attribute.renderer.helper.TableRendererHelper;
import com.braravio._form.attribute.renderer.impl.BooleanAttributeRenderer;
import com.braravio._form.attribute.renderer.impl.DateAttributeRenderer;
import com.braravio._form.attribute.renderer.impl.EnumAttributeRenderer;
import com.braravio._form.attribute.renderer.impl.FileAttributeRenderer;
import com.braravio._form.attribute.renderer.impl.PrimitiveCollectionAttributeRenderer;
import com.braravio._form.attribute.renderer.impl.ReferenceAttributeRenderer;
import com.braravio._form.attribute.renderer.impl.ReferenceCollectionAttributeRenderer;
import com.braravio._form.attribute.renderer.impl.TextAreaAttributeRenderer;
import com.braravio._form.attribute.renderer.impl.TextBoxAttributeRenderer;
import com.braravio._form.service.BraravioEntityHelperService;
import com.braravio._form.service.BraravioFormService;
import com.braravio.comparators.BraravioFormAttributeComparator;
import com.braravio.data.FormActionData;
import com.braravio.data.FormTabData;
import com.braravio.data.ResponseData;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAction;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.entity.BraravioFormTab;
import com.braravio.entity.enums.BraravioAttributeType;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioDateService;
import com.braravio.service.BraravioService;
import com.braravio.service.BraravioUserGroupAccessEvaluatorService;
import com.braravio.utility.InstanceCreatorUtility;
import com.braravio.utility.SpringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public abstract class AbstractBraravioFormService implements BraravioFormService {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractBraravioFormService.class);

    /**
     * Supplies the create, update and delete rights that generateForm passes to the template as
     * strings.
     */
    @Autowired
    private BraravioSecurityService braravioSecurityService;

    @Autowired
    private BraravioEntityHelperService braravioEntityHelperService;

    /**
     * Each renderer below both draws a form element and writes a submitted value back, and the
     * render and write paths pick the same renderer for the same attribute type, so adding a type
     * means extending both dispatch chains.
     */
    @Autowired
    private BooleanAttributeRenderer booleanAttributeRenderer;

    @Autowired
    private DateAttributeRenderer dateAttributeRenderer;

    @Autowired
    private TextBoxAttributeRenderer textBoxAttributeRenderer;

    @Autowired
    private TextAreaAttributeRenderer textareaAttributeRenderer;

    /**
     * Used for reference attributes whose field is an enum, a check made before any collection
     * check.
     */
    @Autowired
    private EnumAttributeRenderer enumAttributeRenderer;

    @Autowired
    private FileAttributeRenderer fileAttributeRenderer;

    /**
     * Handles collection attributes whose generic element type is listed in
     * InstanceCreatorUtility.referencePrimitiveTypes.
     */
    @Autowired
    private PrimitiveCollectionAttributeRenderer primitiveCollectionAttributeRenderer;

    /**
     * Handles collection attributes whose element type is not in referencePrimitiveTypes.
     */
    @Autowired
    private ReferenceCollectionAttributeRenderer referenceCollectionAttributeRenderer;

    /**
     * Handles single, non-collection references whose field type is not in
     * referencePrimitiveTypes.
     */
    @Autowired
    private ReferenceAttributeRenderer referenceAttributeRenderer;

    @Autowired
    private BraravioService braravioService;

    @Autowired
    private TableRendererHelper tableRendererHelper;

    @Autowired
    private BraravioDateService braravioDateService;

    @Autowired
    private SpringUtils springUtils;

    /**
     * Filters what the current user sees: tab attributes, form actions and entity schemas all pass
     * through it.
     */
    @Autowired
    private BraravioUserGroupAccessEvaluatorService braravioUserGroupAccessEvaluatorService;

    /**
     * tabMap arrives already rendered, so the caller must have built the tabs with the same clone
     * flag for the form and its fields to agree.
     */
    protected String generateForm(BraravioEntitySchema schema, boolean isNew, boolean isUse, boolean clone, String entityPK, Map<String, FormTabData> tabMap) throws BraravioException {
        // A clone request is honoured only for cloneable schemas; the form then becomes a new form
        // with an empty primary key, so saving it creates a new entity instead of updating the
        // source.
        if (clone && schema.isCloneable()) {
            isNew = true;
            entityPK = "";
        }

        Map<String, Object> contextMap = new HashMap<>();
        contextMap.put("daoType", schema.getTypeName());
        // Flags go into the template as the strings "true" or "false", not as booleans.
        contextMap.put("newForm", String.valueOf(isNew));
        contextMap.put("isUse", String.valueOf(isUse));
        contextMap.put("entityPK", entityPK);
        // A new random key is drawn on each call, so two renderings of the same entity get
        // different form ids.
        contextMap.put("formId", getBraravioEntityHelperService().randomAlphaNumericKey());
        contextMap.put("tabs", tabMap);

        contextMap.put("createRights", String.valueOf(braravioSecurityService.hasCreateRights(schema)));
        contextMap.put("updateRights", String.valueOf(braravioSecurityService.hasUpdateRights(schema)));
        contextMap.put("deleteRights", String.valueOf(braravioSecurityService.hasDeleteRights(schema)));
        contextMap.put("actions", getFormActions(schema));
        contextMap.put("cloneable", schema.isCloneable() ? "true":"false");
        // Falls back to the "form" template when the schema's template name is null, empty or only
        // whitespace.
        String vmName = "form";
        if(StringUtils.isNotBlank(schema.getVmName())){
            vmName = schema.getVmName();
        }
        return getBraravioEntityHelperService().createContent(contextMap, vmName);
    }

    /**
     * Method to get the Tab content for given ItemType .
     *
     * @param entity - Entity type -- used to access FieldDescriptor.
     * @param object
     * @param tabItemCode
     * @param clone -- Boolean to if need to clone.
     * @throws BraravioException
     */
    protected String generateTab(final BraravioEntitySchema schema, Class entity, Object object, BraravioFormTab tabItemCode, boolean clone) throws BraravioException {
        StringBuilder tabHtml = new StringBuilder();

        // The TreeSet orders attributes by the comparator, and any two attributes it rates equal
        // collapse into one, so only the first added of them is rendered.
        final TreeSet<BraravioFormAttribute> tabSortedItems = new TreeSet(new BraravioFormAttributeComparator());
        tabSortedItems.addAll(tabItemCode.getAttributes());

        for (BraravioFormAttribute attribute : tabSortedItems) {
            Object value;
            Object object_clone = null;

            // object_clone decides where values come from: with no object every field renders
            // empty; when cloning, only cloneable attributes read the source object and the rest
            // render empty; otherwise every attribute reads the object.
            if (object != null) {
                if (clone) {
                    if (attribute.isCloneable()) {
                        object_clone = object;
                    }
                } else {
                    object_clone = object;
                }
            }

            //To only display readable attributes.
            if(!getBraravioUserGroupAccessEvaluatorService().isAttributeAccessibleToCurrentUser(attribute)){
                continue;
            }

            // The field value is read only when there is an object to read from; otherwise the
            // renderer receives null.
            if ("primitive".equals(braravioEntityHelperService.getAttributeType(attribute))) {
                value = null;
                if (object_clone != null) {
                    value = braravioEntityHelperService.getFieldValue(attribute.getCode(), object_clone,entity);
                }

                // Each type check ends with continue, so exactly one renderer writes an attribute;
                // the order only matters for readability since the types are distinct.
                if (BraravioAttributeType.bool.equals(attribute.getType())) {
                    tabHtml.append(booleanAttributeRenderer.renderFormElement(schema, attribute, value, object_clone));
                    continue;
                }

                if (BraravioAttributeType.date.equals(attribute.getType()) || BraravioAttributeType.datetime.equals(attribute.getType())) {
                    tabHtml.append(dateAttributeRenderer.renderFormElement(schema, attribute, value, object_clone));
                    continue;
                }

                if (BraravioAttributeType.text.equals(attribute.getType()) || BraravioAttributeType.password.equals(attribute.getType())) {
                    tabHtml.append(textBoxAttributeRenderer.renderFormElement(schema, attribute, value, object_clone));
                    continue;
                }

                if (BraravioAttributeType.textarea.equals(attribute.getType())) {
                    tabHtml.append(textareaAttributeRenderer.renderFormElement(schema, attribute, value, object_clone));
                    continue;
                }

                if (BraravioAttributeType.file.equals(attribute.getType())) {
                    tabHtml.append(fileAttributeRenderer.renderFormElement(schema, attribute, value, object_clone));
                    continue;
                }

                //If unrecognised type -- then throw a Exception
                throw new BraravioException("Unrecognized attribute type: " + attribute.getType());
            }


            // Branch order matters: enum is tested first, then collections split by element type,
            // then single references; a non-collection reference whose field type is in
            // referencePrimitiveTypes matches no branch and is silently left out, unlike the
            // exception thrown for unknown primitives.
            if ("reference".equals(braravioEntityHelperService.getAttributeType(attribute))) {
                Collection valuesUsedInReferenceObject = getCollectionValue(object_clone, entity, attribute);
                if (braravioEntityHelperService.isEnumType(attribute, entity)) {
                    tabHtml.append(enumAttributeRenderer.renderFormElement(schema, attribute, valuesUsedInReferenceObject, object_clone));
                } else if (braravioEntityHelperService.isCollectionType(attribute, entity) && InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioEntityHelperService.getCollectionGenericType(attribute,entity))) {
                    tabHtml.append(primitiveCollectionAttributeRenderer.renderFormElement(schema, attribute, valuesUsedInReferenceObject, object_clone));
                } else if (braravioEntityHelperService.isCollectionType(attribute, entity) && !InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioEntityHelperService.getCollectionGenericType(attribute,entity))) {
                    tabHtml.append(referenceCollectionAttributeRenderer.renderFormElement(schema, attribute, valuesUsedInReferenceObject, object_clone));
                } else if (!braravioEntityHelperService.isCollectionType(attribute, entity) && !InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioEntityHelperService.getFieldType(attribute,entity))) {
                    tabHtml.append(referenceAttributeRenderer.renderFormElement(schema, attribute, valuesUsedInReferenceObject, object_clone));
                }
            }


        }
        // The tab is the plain concatenation of the rendered elements in comparator order.
        return tabHtml.toString();
    }

    /**
     * Normalises a reference field to a Collection for the renderers: a collection value is cast
     * to the attribute's declared collection class, a single value is wrapped as a one-element
     * set, and a null value or null object gives an empty list. For example, a single reference
     * holding X yields [X], while an unset collection yields an empty list.
     */
    protected Collection getCollectionValue(Object object_clone, Class entity, BraravioFormAttribute attribute) throws BraravioException {
        Object subList = null != object_clone ? braravioEntityHelperService.getFieldValue(attribute.getCode(), object_clone,entity) : null;
        Collection valuesUsedInReferenceObject = null;
        if (braravioEntityHelperService.isCollectionType(attribute, entity)) {
            if (null != subList) {
                Class collectionType = getBraravioEntityHelperService().getClass(braravioEntityHelperService.getCollectionType(attribute, entity));
                try {
                    // Class.cast throws when the stored value is not an instance of the declared
                    // class; that failure is rethrown as BraravioException naming the class and
                    // attribute.
                    valuesUsedInReferenceObject = (Collection) collectionType.cast(subList);
                } catch (Exception e) {
                    throw new BraravioException("Exception occured while casting collection type: " + collectionType.getName() + " for attribute: " + attribute.getCode(), e);
                }
            } else {
                // Collections.EMPTY_LIST is immutable, so renderers must not add to the returned
                // collection.
                valuesUsedInReferenceObject = Collections.EMPTY_LIST;
            }
        } else {
            if (null != subList) {
                try {
                    valuesUsedInReferenceObject = Collections.singleton(subList);
                } catch (Exception e) {
                    throw new BraravioException("Exception occured while fetching reference attribute: " + attribute.getCode(), e);
                }
            } else {
                valuesUsedInReferenceObject = Collections.EMPTY_LIST;
            }
        }
        return valuesUsedInReferenceObject;
    }

    /**
     * Loads the instances chosen in the Use dialog: the "pks" response value must be a List, and
     * each non-null, non-blank key is loaded as the schema's type in list order. For example, keys
     * ["a", " ", "b"] load two instances, a then b; a missing or empty list returns an immutable
     * empty list.
     */
    protected Collection getCollectionValueForUseSelected(BraravioEntitySchema schema, ResponseData parsedData) throws BraravioException {

        Class entityClass = getBraravioEntityHelperService().getClass(schema.getTypeName());
        List<String> instances = null != parsedData.getResponseValueOf("pks") ? (List<String>) parsedData.getResponseValueOf("pks") : Collections.EMPTY_LIST;
        Collection referencedValues = Collections.EMPTY_LIST;
        if (!CollectionUtils.isEmpty(instances)) {
            referencedValues = new ArrayList<>();
            for (Object instance : instances) {
                if (null != instance && StringUtils.isNotBlank(instance.toString())) {
                    Object result = getBraravioService().loadInstance(instance.toString(), entityClass);
                    referencedValues.add(result);
                }
            }
        }
        return referencedValues;
    }

    /**
     * Mirrors the dispatch in generateTab, writing each parsed field onto the entity in place;
     * fields whose attribute is neither primitive nor matched by a reference branch are skipped
     * without error, and fields are processed in the order of the parsed field map.
     */
    protected void createEntityFromResponse(Object entity, ResponseData parsedData, Class entityClass, BraravioEntitySchema metaData) throws BraravioException {
        if (!CollectionUtils.isEmpty(parsedData.getFields())) {
            for (String key : parsedData.getFields().keySet()) {
                Object val = parsedData.getFields().get(key);
                //Looking up if it inside Tab & From Data object.
                BraravioFormAttribute attribute = getBraravioEntityHelperService().getAttribute(metaData, key);
                // Primitive fields go through setEntityFieldValue, which repeats the attribute
                // lookup by the same key.
                if ("primitive".equals(braravioEntityHelperService.getAttributeType(attribute))) {
                    setEntityFieldValue(key, val, entity, entityClass, metaData);
                    continue;
                }

                if ("reference".equals(braravioEntityHelperService.getAttributeType(attribute))) {
                    if (braravioEntityHelperService.isEnumType(attribute, entityClass)) {
                        enumAttributeRenderer.setAttributeValue(metaData, attribute, val, entity);
                        continue;
                    }

                    if (braravioEntityHelperService.isCollectionType(attribute, entityClass) && InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioEntityHelperService.getCollectionGenericType(attribute, entityClass))) {
                        primitiveCollectionAttributeRenderer.setAttributeValue(metaData, attribute, val, entity);
                        continue;
                    }

                    if (braravioEntityHelperService.isCollectionType(attribute,entityClass) && !InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioEntityHelperService.getCollectionGenericType(attribute,entityClass))) {
                        referenceCollectionAttributeRenderer.setAttributeValue(metaData, attribute, val, entity);
                        continue;
                    }

                    if (!braravioEntityHelperService.isCollectionType(attribute,entityClass) && !InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioEntityHelperService.getFieldType(attribute,entityClass))) {
                        referenceAttributeRenderer.setAttributeValue(metaData, attribute, val, entity);
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Method to Update the Entity property based on its ItemType.
     *
     * @param field
     * @param val
     * @param obj
     * @param cls
     * @throws BraravioException
     */
    private void setEntityFieldValue(String field, Object val, Object obj, Class cls, BraravioEntitySchema metaData) throws BraravioException {
        // Uses the same type-to-renderer mapping as generateTab; an unknown type throws, but
        // fields already written earlier in createEntityFromResponse remain set on the entity.
        BraravioFormAttribute fd = getBraravioEntityHelperService().getAttribute(metaData, field);
        if (BraravioAttributeType.bool.equals(fd.getType())) {
            booleanAttributeRenderer.setAttributeValue(metaData, fd, val, obj);
            return;
        } else if (BraravioAttributeType.date.equals(fd.getType()) || BraravioAttributeType.datetime.equals(fd.getType())) {
            dateAttributeRenderer.setAttributeValue(metaData, fd, val, obj);
            return;
        } else if (BraravioAttributeType.text.equals(fd.getType()) || BraravioAttributeType.password.equals(fd.getType())) {
            textBoxAttributeRenderer.setAttributeValue(metaData, fd, val, obj);
            return;
        } else if (BraravioAttributeType.textarea.equals(fd.getType())) {
            textareaAttributeRenderer.setAttributeValue(metaData, fd, val, obj);
            return;
        } else if (BraravioAttributeType.file.equals(fd.getType())) {
            fileAttributeRenderer.setAttributeValue(metaData, fd, val, obj);
            return;
        }

        //If unrecognised type -- then throw a Exception
        throw new BraravioException("Unrecognized attribute type: " + fd.getType());
    }

    /**
     * Returns the schema's actions that the current user may use, highest priority first; a schema
     * with no actions gives an empty list.
     */
    protected List<FormActionData> getFormActions(BraravioEntitySchema schema) {
        List<FormActionData> actionDataList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(schema.getActions())) {
            List<BraravioFormAction> actionList = new ArrayList<>(schema.getActions());
            // Sorts a copy so the schema's own collection is untouched; the comparator puts larger
            // priorities first, e.g. priorities 1, 5, 3 become 5, 3, 1, and since Collections.sort
            // is stable, equal priorities keep their original order.
            Collections.sort(actionList, new Comparator<BraravioFormAction>() {
                @Override
                public int compare(BraravioFormAction o1, BraravioFormAction o2) {
                    if (o1.getPriority() > o2.getPriority()) {
                        return -1;
                    }
                    if (o1.getPriority() < o2.getPriority()) {
                        return 1;
                    }
                    return 0;
                }
            });

            for (BraravioFormAction action : actionList) {
                if(getBraravioUserGroupAccessEvaluatorService().isFormActionsAccessibleToCurrentUser(action)) {
                    // Each action is flattened into FormActionData, with its type passed as the
                    // enum constant name.
                    actionDataList.add(new FormActionData(action.getUid(), action.getButtonName(), action.getSpringBean(), action.getCssClass(), action.getType().name()));
                }
            }
        }
        return actionDataList;
    }

    /**
     * Loads every entity schema with a null query and -1 for both paging arguments, then keeps
     * only those the current user may access; an empty or null result gives an empty list.
     */
    protected List<BraravioEntitySchema> entities() throws BraravioException {
        SearchResult<BraravioEntitySchema> searchResult = braravioService.loadAllInstances(null, BraravioEntitySchema.class, -1, -1);
        List<BraravioEntitySchema> list = searchResult.getResults();
        List<BraravioEntitySchema> entities = new ArrayList<>();
        if (!CollectionUtils.isEmpty(list)) {
            for (BraravioEntitySchema entity : list) {
                if(getBraravioUserGroupAccessEvaluatorService().isEntitySchemaAccessibleToCurrentUser(entity)) {
                    entities.add(entity);
                }
            }
        }
        return entities;
    }


    /**
     * generateForm and some other calls go through this getter while generateTab and
     * createEntityFromResponse also use the field directly, so overriding the getter does not
     * redirect every call.
     */
    public BraravioEntityHelperService getBraravioEntityHelperService() {
        return braravioEntityHelperService;
    }

    /**
     * Setters let these collaborators be replaced after construction, besides field injection.
     */
    public void setBraravioEntityHelperService(BraravioEntityHelperService braravioEntityHelperService) {
        this.braravioEntityHelperService = braravioEntityHelperService;
    }

    public BraravioService getBraravioService() {
        return braravioService;
    }

    public void setBraravioService(BraravioService braravioService) {
        this.braravioService = braravioService;
    }

    public TableRendererHelper getTableRendererHelper() {
        return tableRendererHelper;
    }

    public void setTableRendererHelper(TableRendererHelper tableRendererHelper) {
        this.tableRendererHelper = tableRendererHelper;
    }

    public BraravioSecurityService getBraravioSecurityService() {
        return braravioSecurityService;
    }

    public void setBraravioSecurityService(BraravioSecurityService braravioSecurityService) {
        this.braravioSecurityService = braravioSecurityService;
    }

    public SpringUtils getSpringUtils() {
        return springUtils;
    }

    public void setSpringUtils(SpringUtils springUtils) {
        this.springUtils = springUtils;
    }

    public BraravioDateService getBraravioDateService() {
        return braravioDateService;
    }

    public void setBraravioDateService(BraravioDateService braravioDateService) {
        this.braravioDateService = braravioDateService;
    }

    public BraravioUserGroupAccessEvaluatorService getBraravioUserGroupAccessEvaluatorService() {
        return braravioUserGroupAccessEvaluatorService;
    }

    public void setBraravioUserGroupAccessEvaluatorService(BraravioUserGroupAccessEvaluatorService braravioUserGroupAccessEvaluatorService) {
        this.braravioUserGroupAccessEvaluatorService = braravioUserGroupAccessEvaluatorService;
    }
}
