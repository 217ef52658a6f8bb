/*
 * Turns lists of entity objects into rendered table and search content. createTableConfig reads
 * the schema's table config, keeps only the colon-separated column paths that
 * isValidTableAttribute accepts, and maps each path to its colon-joined display names.
 * getTableRows resolves each path into a chain of attributes once, then walks every object along
 * each chain with parseValues, giving one TableData per object keyed by its primary key.
 * getTableData adds the current user's create, update, read and delete rights and the type name to
 * a context map. The generate and create methods pass such maps to the helper service's
 * createContent with a template name taken from the attribute or schema, or a default.
 */
package com.braravio._form.attribute.renderer.helper;

import com.braravio._form.data.TableData;
import com.braravio._form.service.BraravioEntityHelperService;
import com.braravio._form.service.BraravioSearchService;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.entity.enums.BraravioAttributeType;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioUserGroupAccessEvaluatorService;
import com.braravio.utility.InstanceCreatorUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("tableRendererHelper")
public class TableRendererHelper {

  private static final Logger LOG = LoggerFactory.getLogger(TableRendererHelper.class);

  /**
   * Supplies schema and attribute lookups, class resolution, field reads and template rendering
   * for every method here.
   */
  @Autowired
  private BraravioEntityHelperService braravioEntityHelperService;

  @Autowired
  private BraravioSearchService braravioSearchService;

  /**
   * Source of the four rights flags put into each context as "true" or "false" strings.
   */
  @Autowired
  private BraravioSecurityService braravioSecurityService;

  /**
   * Decides per attribute whether the current user may see it; one hidden segment removes the
   * whole column.
   */
  @Autowired
  private BraravioUserGroupAccessEvaluatorService braravioUserGroupAccessEvaluatorService;

  /**
   * Template name is the attribute's vmName plus "-result", so vmName "address" gives
   * "address-result"; a blank vmName gives "reference-result".
   */
  public String generateReferenceTableContent(Collection valuesUsedInReferenceObject,
                                              BraravioEntitySchema schema,
                                              BraravioFormAttribute attribute) throws BraravioException {
    Map<String, Object> context = new HashMap<>();

    getTableData(valuesUsedInReferenceObject,
                 schema,
                 context);

    context.put("disabled",
                attribute.isDisabled() ? "disabled" : "");
    String referenceResult = StringUtils.isNotBlank(attribute.getVmName()) ? attribute.getVmName() + "-result" : "reference-result";

    return braravioEntityHelperService.createContent(context,
                                                   referenceResult);
  }

  /**
   * Keys already in context are replaced. A null or empty collection still writes the rights and
   * entity keys, with an empty list under tableBody.
   */
  public void getTableData(Collection valuesUsedInReferenceObject,
                           BraravioEntitySchema schema,
                           Map<String, Object> context) throws BraravioException {

    context.put("createRights",
                String.valueOf(braravioSecurityService.hasCreateRights(schema)));
    context.put("updateRights",
                String.valueOf(braravioSecurityService.hasUpdateRights(schema)));
    context.put("readRights",
                String.valueOf(braravioSecurityService.hasReadRights(schema)));
    context.put("deleteRights",
                String.valueOf(braravioSecurityService.hasDeleteRights(schema)));

    context.put("tableBody",
                getTableRows(valuesUsedInReferenceObject,
                             schema));

    context.put("entity",
                schema.getTypeName());
  }

  /**
   * Rows stay empty unless both the column config and the collection are non-empty. Configured
   * paths that all fail validation leave an empty config, and so no rows.
   */
  public List<TableData> getTableRows(Collection valuesUsedInReferenceObject,
                                      BraravioEntitySchema schema) throws BraravioException {
    Class<?> typeOfReference = braravioEntityHelperService.getClass(schema.getTypeName());
    Map<String, String> tableMap = createTableConfig(schema);
    List<TableData> rowValues = new ArrayList<>();
    if (!CollectionUtils.isEmpty(tableMap) && !CollectionUtils.isEmpty(valuesUsedInReferenceObject)) {
      List<String> headerList = new ArrayList<>();
      // Header order follows the LinkedHashMap, which follows the schema's table config, and
      // attributesList is built in that same order, so the cells of each row line up with the
      // headers.
      headerList.addAll(tableMap.keySet());
      // Attribute chains are resolved once here and reused for every object, rather than looked up
      // per row.
      List<List<BraravioFormAttribute>> attributesList = getAttributesFromHeader(headerList,
                                                                               typeOfReference,
                                                                               schema);
      for (Object reference : valuesUsedInReferenceObject) {
        // A fresh LinkedHashMap per object keeps its cells in column order; createValueList leaves
        // it empty for a null object.
        Map<String, String> row = new LinkedHashMap<>();
        createValueList(attributesList,
                        reference,
                        typeOfReference,
                        schema,
                        row);
        // String.valueOf turns a null key into the text "null".
        Object pk = braravioEntityHelperService.getFieldValue(schema.getPrimaryKey(),
                                                            reference,
                                                            typeOfReference);
        rowValues.add(new TableData(String.valueOf(pk),
                                    row));
      }

    }

    return rowValues;
  }

  /**
   * Generates the table section for the results; unless only the table is requested,
   * wraps it into the search view.
   */
  public String generateContent(BraravioEntitySchema metaData,
                                Class entityClass,
                                List results,
                                boolean table,
                                String cardinality) throws BraravioException {
    // The schema used for the table comes from entityClass, while metaData is used only for the
    // searchable attributes and the search rows below.
    BraravioEntitySchema schema = braravioEntityHelperService.entitySchema(entityClass.getName());
    String tableContent = createTableSection(schema,
                                             results,
                                             cardinality);
    if (!table) {
      // Everything in this wrapping context is added on top of the rendered table section, which
      // is passed in as finished text under tableSection.
      Map<String, Object> context = new HashMap<>();
      context.put("entity",
                  entityClass.getName());
      context.put("cardinality",
                  cardinality);
      context.put("tableHeading",
                  createTableConfig(schema));
      context.put("tableSection",
                  tableContent);
      // A new random key on every call, so two views rendered on one page get different table ids.
      context.put("tableId",
                  braravioEntityHelperService.randomAlphaNumericKey());
      context.put("createRights",
                  String.valueOf(braravioSecurityService.hasCreateRights(schema)));
      context.put("updateRights",
                  String.valueOf(braravioSecurityService.hasUpdateRights(schema)));
      context.put("readRights",
                  String.valueOf(braravioSecurityService.hasReadRights(schema)));
      context.put("deleteRights",
                  String.valueOf(braravioSecurityService.hasDeleteRights(schema)));
      context.put("searchable",
                  braravioSearchService.getSearchableAttributes(metaData,
                                                              entityClass));
      context.put("searchRows",
                  createSearchRows(metaData));
      // A blank searchVMName falls back to "search". createTableSection appends "-result" to the
      // same name, so "orders" selects "orders" for the view and "orders-result" for the table.
      String search = StringUtils.isNotBlank(schema.getSearchVMName()) ? schema.getSearchVMName() : "search";

      return braravioEntityHelperService.createContent(context,
                                                     search);
    }
    return tableContent;
  }

  /**
   * Takes the rights, rows and entity keys from getTableData, then adds cardinality unchanged and
   * cloneable as the string "true" or "false".
   */
  public String createTableSection(BraravioEntitySchema schema,
                                   List results,
                                   String cardinality) throws BraravioException {

    Map<String, Object> context = new HashMap<>();

    getTableData(results,
                 schema,
                 context);
    context.put("cardinality",
                cardinality);
    context.put("cloneable",
                schema.isCloneable() ? "true" : "false");

    String searchResult = StringUtils.isNotBlank(schema.getSearchVMName()) ? schema.getSearchVMName() + "-result" : "search-result";
    return braravioEntityHelperService.createContent(context,
                                                   searchResult);
  }

  /**
   * Creating table header, mapping each accessible attribute path to its display names.
   *
   * @param schema
   * @return
   */
  public Map<String, String> createTableConfig(BraravioEntitySchema schema) {
    // Insertion order is the column order of the rendered table and of every row.
    Map<String, String> config = new LinkedHashMap<>();

    if (!CollectionUtils.isEmpty(schema.getTableConfig())) {
      for (String code : schema.getTableConfig()) {
        StringBuilder names = new StringBuilder();
        // names collects each segment's display name followed by ":", so "customer:name" with
        // names Customer and Name builds "Customer:Name:", stored as "Customer:Name". An accepted
        // path always appended at least once, so the trimmed builder is never empty.
        if (isValidTableAttribute(code,
                                  schema,
                                  names)) {
          config.put(code,
                     names.substring(0,
                                     names.length() - 1));
        }
      }
    } else {
      // The primary-key fallback is used only when no table config exists, not when every
      // configured path has been rejected.
      config.put(schema.getPrimaryKey(),
                 braravioEntityHelperService.getAttribute(schema,
                                                        schema.getPrimaryKey()).getName());
    }

    return config;
  }

  public boolean isValidTableAttribute(String code,
                                       BraravioEntitySchema schema,
                                       StringBuilder names) {
    // Splitting "customer:address:city" yields three segments, each checked against the schema
    // reached by the segment before it.
    List<String> attrs = Arrays.asList(code.split(":"));
    Iterator<String> iterator = attrs.iterator();
    return isValidTableAttribute(iterator,
                                 schema,
                                 names);

  }

  private boolean isValidTableAttribute(Iterator<String> iterator,
                                        BraravioEntitySchema schema,
                                        StringBuilder names) {
    // A code such as ":" splits into no segments and ends here as false.
    if (iterator.hasNext()) {
      String attr = iterator.next().trim();
      try {
        BraravioFormAttribute attribute = braravioEntityHelperService.getAttribute(schema,
                                                                                attr);
        // The name is appended before the access check, so a rejected path leaves partial text in
        // names; the caller drops it along with the path.
        names.append(attribute.getName()).append(":");
        if (!braravioUserGroupAccessEvaluatorService.isAttributeAccessibleToCurrentUser(attribute)) {
          return false;
        }
        // A primitive column is valid only as the last segment. File attributes fail this test
        // and, not being references, end as false at the bottom.
        if ("primitive".equals(braravioEntityHelperService.getAttributeType(attribute))
            && !BraravioAttributeType.file.equals(attribute.getType())) {
          if (iterator.hasNext()) {
            return false;
          }
          return true;
        } else if ("reference".equals(braravioEntityHelperService.getAttributeType(attribute))) {
          // The class is resolved from the schema of the current level, so each nested step checks
          // fields on the referenced type.
          Class type = braravioEntityHelperService.getClass(schema.getTypeName());
          // Enums count as leaf values: accepted only as the last segment.
          if (braravioEntityHelperService.isEnumType(attribute,
                                                   type)) {
            if (iterator.hasNext()) {
              return false;
            }
            return true;
          } else if (braravioEntityHelperService.isCollectionType(attribute,
                                                                type)
                     || InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioEntityHelperService.getFieldType(attribute,
                                                                                                                     type))) {
            // Collections and types listed in referencePrimitiveTypes are never valid columns,
            // even as the last segment.
            return false;
          } else {

            // A plain reference may end the path, showing the object itself, or continue into the
            // referenced type's schema with the remaining segments.
            if (!iterator.hasNext()) {
              return true;
            } else {
              String nestedType = braravioEntityHelperService.getFieldType(attribute,
                                                                         type);
              BraravioEntitySchema nestedSchema = braravioEntityHelperService.entitySchema(nestedType.trim());
              return isValidTableAttribute(iterator,
                                           nestedSchema,
                                           names);
            }
          }
        }
      } catch (Exception e) {
        // Any lookup failure, such as a segment naming no attribute, rejects only this column
        // instead of failing the whole table.
        LOG.error("Exception occured while validating for attribute: " + attr,
                  e);
        return false;
      }

    }
    // Reached when there are no segments, or when the attribute type is neither primitive nor
    // reference.
    return false;
  }

  /**
   * Each code in the search config becomes one row through the search service; without a config,
   * one row is built for the primary key.
   */
  private List<String> createSearchRows(BraravioEntitySchema schema) {
    List<String> searchRows = new ArrayList<>();
    if (!CollectionUtils.isEmpty(schema.getSearchConfig())) {
      for (String code : schema.getSearchConfig()) {
        searchRows.add(braravioSearchService.generateSearchRow(schema.getTypeName(),
                                                             code));
      }
    } else {
      searchRows.add(braravioSearchService.generateSearchRow(schema.getTypeName(),
                                                           schema.getPrimaryKey()));
    }

    return searchRows;
  }

  private void createValueList(List<List<BraravioFormAttribute>> attributesList,
                               Object value,
                               Class entityClass,
                               BraravioEntitySchema schema,
                               Map<String, String> row) {
    // For a null object the row stays empty. An exception escaping parseValues stops the remaining
    // columns of this object but keeps the cells already written.
    if (null != value) {
      try {
        for (List<BraravioFormAttribute> attributes : attributesList) {
          // Each column starts at the first attribute of its chain, with no path prefix, on the
          // outer class.
          parseValues(null,
                      attributes,
                      entityClass,
                      value,
                      row,
                      0,
                      schema);
        }
      } catch (Exception e) {
        LOG.debug("Exception occured while processing object.",
                  e);
      }
    }

  }

  /**
   * Geting the list of attributes from list of String.
   *
   * @param headerList, list contains header string with ":" separator, ex: abc:def:ghi.
   * @param entityClass
   * @param schema
   * @return
   */
  private List<List<BraravioFormAttribute>> getAttributesFromHeader(List<String> headerList,
                                                                  Class entityClass,
                                                                  BraravioEntitySchema schema) {
    // One attribute chain per header, in header order.
    List<List<BraravioFormAttribute>> atrributesList = new ArrayList<>();
    for (String head : headerList) {
      List<BraravioFormAttribute> attributes = new ArrayList<>();
      getBraravioAttributeFromHeader(Arrays.asList(head.split(":")),
                                   entityClass,
                                   schema,
                                   attributes,
                                   0);
      atrributesList.add(attributes);
    }
    return atrributesList;
  }

  /**
   * Recursive method is building the attributes from the header tokens.
   *
   * @param heads
   * @param type
   * @param schema
   * @param attributes
   * @param counter
   */
  private void getBraravioAttributeFromHeader(List<String> heads,
                                             Class type,
                                             BraravioEntitySchema schema,
                                             List<BraravioFormAttribute> attributes,
                                             int counter) {
    // Each call adds one attribute and descends only through a plain reference, so "customer:name"
    // yields the customer attribute from the outer schema, then name from the customer schema. The
    // chain stops at a primitive, an enum, a collection or a type in referencePrimitiveTypes, even
    // if tokens remain.
    if (!CollectionUtils.isEmpty(heads)
        && counter < heads.size()) {
      String param = heads.get(counter).trim();
      BraravioFormAttribute attribute = braravioEntityHelperService.getAttribute(schema,
                                                                              param);
      attributes.add(attribute);
      if ("reference".equals(braravioEntityHelperService.getAttributeType(attribute))
          && !braravioEntityHelperService.isEnumType(attribute,
                                                   type)
          && !braravioEntityHelperService.isCollectionType(attribute,
                                                         type)
          && !InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioEntityHelperService.getFieldType(attribute,
                                                                                                              type))) {
        counter = counter + 1;
        String nestedType = braravioEntityHelperService.getFieldType(attribute,
                                                                   type);
        // The nested schema is found by the field's declared type name, and the class for the next
        // level comes from that schema.
        BraravioEntitySchema nestedSchema = braravioEntityHelperService.entitySchema(nestedType.trim());
        Class nestedClass = braravioEntityHelperService.getClass(nestedSchema.getTypeName());
        getBraravioAttributeFromHeader(heads,
                                     nestedClass,
                                     nestedSchema,
                                     attributes,
                                     counter);
      }
    }

  }

  /**
   * Recursive method building the value list.
   *
   * @param attributeCode
   * @param attributes
   * @param type
   * @param value
   * @param row
   * @param counter
   * @param schema
   */
  private void parseValues(String attributeCode,
                           List<BraravioFormAttribute> attributes,
                           Class type,
                           Object value,
                           Map<String, String> row,
                           int counter,
                           BraravioEntitySchema schema) {

    // Walks the chain from position counter on the given object, extending attributeCode with each
    // code so the final key equals the header path, such as "customer:name".
    if (!CollectionUtils.isEmpty(attributes)
        && counter < attributes.size()) {
      BraravioFormAttribute attribute = attributes.get(counter);
      if (StringUtils.isNotBlank(attributeCode)) {
        attributeCode = attributeCode + ":" + attribute.getCode();
      } else {
        attributeCode = attribute.getCode();
      }

      // Primitive cells hold toString of the value, or "" when it is null or cannot be read; the
      // walk ends here.
      if ("primitive".equals(braravioEntityHelperService.getAttributeType(attribute))) {
        try {
          Object val = braravioEntityHelperService.getFieldValue(attribute.getCode(),
                                                               value,
                                                               type);
          if (null != val) {
            row.put(attributeCode,
                    val.toString());
          } else {
            row.put(attributeCode,
                    "");
          }
        } catch (Exception e) {
          LOG.debug("Exception occured while getting values from object for attribute: " + attribute.getCode(),
                    e);
          row.put(attributeCode,
                  "");
        }

      } else if ("reference".equals(braravioEntityHelperService.getAttributeType(attribute))) {
        // Enums are written like primitives. Collection references and types in
        // referencePrimitiveTypes fall through both branches below and leave no cell for the
        // column.
        if (braravioEntityHelperService.isEnumType(attribute,
                                                 type)) {
          try {
            Object val = braravioEntityHelperService.getFieldValue(attribute.getCode(),
                                                                 value,
                                                                 type);
            if (null != val) {
              row.put(attributeCode,
                      val.toString());
            } else {
              row.put(attributeCode,
                      "");
            }
          } catch (Exception e) {
            LOG.debug("Exception occured while getting values from object for attribute: " + attribute.getCode(),
                      e);
            row.put(attributeCode,
                    "");
          }

        } else if (!braravioEntityHelperService.isCollectionType(attribute,
                                                               type)
                   && !InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioEntityHelperService.getFieldType(attribute,
                                                                                                                       type))) {
          // A reference that is not the last attribute of the chain is descended into; the last
          // one is shown directly.
          if (counter < attributes.size() - 1) {
            counter = counter + 1;
            // A null or unreadable reference still fills its column, keyed by the whole path.
            String column = attributes.stream().map(BraravioFormAttribute::getCode).collect(Collectors.joining(":"));
            try {
              Object val = braravioEntityHelperService.getFieldValue(attribute.getCode(),
                                                                   value,
                                                                   type);
              // With the chain customer, name and a null customer, the empty cell goes under
              // "customer:name", matching the header, and not under the partial "customer".
              if (null != val) {
                String nestedType = braravioEntityHelperService.getFieldType(attribute,
                                                                           type);
                BraravioEntitySchema nestedSchema = braravioEntityHelperService.entitySchema(nestedType.trim());
                Class nestedClass = braravioEntityHelperService.getClass(nestedSchema.getTypeName());

                // Recursion carries the path built so far, together with the referenced object,
                // its class and schema, and the next position.
                parseValues(attributeCode,
                            attributes,
                            nestedClass,
                            val,
                            row,
                            counter,
                            nestedSchema);
              } else {
                row.put(column,
                        "");
              }
            } catch (Exception e) {
              LOG.debug("Exception occured while getting values from object for attribute: " + attribute.getCode(),
                        e);
              row.put(column,
                      "");
            }
          } else {
            // A reference ending the chain shows the referenced object's toString.
            try {
              Object val = braravioEntityHelperService.getFieldValue(attribute.getCode(),
                                                                   value,
                                                                   type);
              if (null != val) {
                row.put(attributeCode,
                        val.toString());
              } else {
                row.put(attributeCode,
                        "");
              }
            } catch (Exception e) {
              LOG.debug("Exception occured while getting values from object for attribute: " + attribute.getCode(),
                        e);
              row.put(attributeCode,
                      "");
            }
          }
        }

      }
    }
  }
}
