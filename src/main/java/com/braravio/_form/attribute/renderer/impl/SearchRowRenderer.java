/*
 * Builds the search-row template for one attribute, choosing the input type and the comparator
 * options the row offers. getContext first asks the helper whether the attribute is primitive or
 * reference. It then branches on the declared attribute type, or on the Java field and collection
 * element types, to set a type marker and an options list. Comparators set on the attribute always
 * take precedence over defaults. Each default list comes from a comma-separated property injected
 * at startup, but is replaced at call time by values from BraravioPropertyService whenever that
 * returns a non-empty list.
 */
package com.braravio._form.attribute.renderer.impl;

import com.braravio._form.attribute.renderer.AbstractBraravioAttributeRenderer;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.entity.enums.BraravioAttributeType;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioPropertyService;
import com.braravio.utility.InstanceCreatorUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("searchRowRenderer")
public class SearchRowRenderer extends AbstractBraravioAttributeRenderer{

	private static final Logger LOG = LoggerFactory.getLogger(SearchRowRenderer.class);
	
	private static final String SEARCH_COMPARATOR_DEFAULT = "search.comparator.default";
	private static final String SEARCH_COMPARATOR_DATE = "search.comparator.date";
	private static final String SEARCH_COMPARATOR_NUMBER = "search.comparator.number";
	private static final String SEARCH_COMPARATOR_TEXT = "search.comparator.text";
	private static final String SEARCH_COMPARATOR_BOOL = "search.comparator.bool";
	private static final String SEARCH_COMPARATOR_PRIMITIVE_COLLECTION = "search.comparator.primitive.collection";
	/**
	 * SLF4J placeholder; the unrecognised attribute type is substituted for {} when logging.
	 */
	private static final String UNDEFINED_ATTRIBUTE_TYPE = "Undefined attribute type: {}";
	private static final String ENTITY = "entity";
	private static final String OBJECT = "object";
	private static final String PRIMITIVE_COL = "primitiveCol";
	private static final String VALUES = "values";
	private static final String ENUM = "enum";
	private static final String TEXT = "text";
	private static final String OPTIONS = "options";
	private static final String UNIQUE_ID = "uniqueId";
	private static final String TYPE = "type";
	private static final String ATTRIBUTE_TYPE = "attributeType";
	private static final String CODE = "code";
	private static final String NAME = "name";
	private static final String SEARCH_COMPARATOR_COLLECTION = "search.comparator.collection";
	/**
	 * Fixed template: unlike the form renderers, this one never consults the attribute's vmName.
	 */
	private static final String VMNAME = "internal/search/search-row";
	
	/**
	 * SpEL splits the property on commas without trimming, so "eq,ne" becomes ["eq","ne"] while
	 * "eq, ne" keeps a leading space on " ne".
	 */
	@Value("#{'${search.comparator.text}'.split(',')}")
    private List<String> optionsForText;
	@Value("#{'${search.comparator.number}'.split(',')}")
    private List<String> optionsForNumber;
	@Value("#{'${search.comparator.date}'.split(',')}")
    private List<String> optionsForDate;
	@Value("#{'${search.comparator.default}'.split(',')}")
    private List<String> optionsForDefault;
	@Value("#{'${search.comparator.bool}'.split(',')}")
    private List<String> optionsForBoolean;
	@Value("#{'${search.comparator.collection}'.split(',')}")
    private List<String> optionsForCollections;
	@Value("#{'${search.comparator.primitive.collection}'.split(',')}")
    private List<String> optionsForPrimitiveCollections;
	
	@Autowired
	private BraravioPropertyService braravioPropertyService;
	
	@Override
	public String renderFormElement(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {
		// The value and instance are ignored; the context depends only on the attribute and the
		// class named by the schema.
		return getBraravioEntityHelperService().createContent(getContext(attribute,getBraravioEntityHelperService().getClass(schema.getTypeName())), VMNAME);
	}

	
	@Override
	public void setAttributeValue(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {
	}
	
	private Map<String, Object> getContext(BraravioFormAttribute attribute,Class entityClass) {
		
		Map<String, Object> context = new HashMap<String, Object>();
		context.put(NAME, attribute.getName());
		context.put(CODE, attribute.getCode());
		
		// The context starts with name and code. This switch adds the remaining entries, and an
		// unmatched type leaves only those two.
		switch(getBraravioEntityHelperService().getAttributeType(attribute)) {
		case "primitive":
			context.put(ATTRIBUTE_TYPE, "primitive");
			// Only the boolean row also gets a random uniqueId.
			if (BraravioAttributeType.bool.equals(attribute.getType())) {
				context.put(TYPE, attribute.getType());
				context.put(UNIQUE_ID, getBraravioEntityHelperService().randomAlphaNumericKey());
				if (!CollectionUtils.isEmpty(attribute.getSearchComparators())) {
					context.put(OPTIONS, attribute.getSearchComparators());
				} else {
					context.put(OPTIONS, getOptionsForBoolean());
				}
			}else if(BraravioAttributeType.date.equals(attribute.getType()) || BraravioAttributeType.datetime.equals(attribute.getType())){
				context.put(TYPE, attribute.getType());
				if (!CollectionUtils.isEmpty(attribute.getSearchComparators())) {
					context.put(OPTIONS, attribute.getSearchComparators());
				} else {
					context.put(OPTIONS, getOptionsForDate());
				}
			}else if(BraravioAttributeType.text.equals(attribute.getType()) || BraravioAttributeType.password.equals(attribute.getType()) || BraravioAttributeType.textarea.equals(attribute.getType())) {
				context.put(TYPE, TEXT);
				if (InstanceCreatorUtility.numbertypes.contains(getBraravioEntityHelperService().getFieldType(attribute, entityClass))) {
					if (!CollectionUtils.isEmpty(attribute.getSearchComparators())) {
						context.put(OPTIONS, attribute.getSearchComparators());
					} else {
						context.put(OPTIONS, getOptionsForNumber());
					}
				} else if(InstanceCreatorUtility.texttypes.contains(getBraravioEntityHelperService().getFieldType(attribute, entityClass))) {
					if (!CollectionUtils.isEmpty(attribute.getSearchComparators())) {
						context.put(OPTIONS, attribute.getSearchComparators());
					} else {
						context.put(OPTIONS, getOptionsForText());
					}
				}else {
					if (!CollectionUtils.isEmpty(attribute.getSearchComparators())) {
						context.put(OPTIONS, attribute.getSearchComparators());
					} else {
						context.put(OPTIONS, getOptionsForDefault());
					}
				}
					
			}
			
			break;
		case "reference":
			context.put(ATTRIBUTE_TYPE, "reference");
			// Enum references list every constant's toString as selectable values, alongside the
			// default comparators.
			if (getBraravioEntityHelperService().isEnumType(attribute, entityClass)) {
				context.put(TYPE, ENUM);
				if (!CollectionUtils.isEmpty(attribute.getSearchComparators())) {
					context.put(OPTIONS, attribute.getSearchComparators());
				} else {
					context.put(OPTIONS, getOptionsForDefault());
				}
				List<String> values = new ArrayList<String>();
				for(Object object : getBraravioEntityHelperService().getClass(getBraravioEntityHelperService().getFieldType(attribute, entityClass)).getEnumConstants()) {
					values.add(object.toString());
				}
				context.put(VALUES, values);
			} else if (getBraravioEntityHelperService().isCollectionType(attribute, entityClass)
					&& InstanceCreatorUtility.referencePrimitiveTypes.contains(getBraravioEntityHelperService().getCollectionGenericType(attribute, entityClass))) {
				context.put(TYPE, PRIMITIVE_COL);
				if (!CollectionUtils.isEmpty(attribute.getSearchComparators())) {
					context.put(OPTIONS, attribute.getSearchComparators());
				} else {
					context.put(OPTIONS, getOptionsForPrimitiveCollections());
				}
			} else if (getBraravioEntityHelperService().isCollectionType(attribute, entityClass)
					&& !InstanceCreatorUtility.referencePrimitiveTypes.contains(getBraravioEntityHelperService().getCollectionGenericType(attribute, entityClass))) {
				context.put(TYPE, OBJECT);
				context.put("cardinality", "singleton");
				context.put(UNIQUE_ID, getBraravioEntityHelperService().randomAlphaNumericKey());
				context.put(ENTITY, getBraravioEntityHelperService().getCollectionGenericType(attribute, entityClass));
				
				if (!CollectionUtils.isEmpty(attribute.getSearchComparators())) {
					context.put(OPTIONS, attribute.getSearchComparators());
				} else {
					context.put(OPTIONS, getOptionsForCollections());
				}
				
			} else if (!getBraravioEntityHelperService().isCollectionType(attribute, entityClass)
					&& !InstanceCreatorUtility.referencePrimitiveTypes.contains(getBraravioEntityHelperService().getFieldType(attribute, entityClass))) {
				context.put(TYPE, OBJECT);
				context.put("cardinality", "singleton");
				if (!CollectionUtils.isEmpty(attribute.getSearchComparators())) {
					context.put(OPTIONS, attribute.getSearchComparators());
				} else {
					context.put(OPTIONS, getOptionsForDefault());
				}
				
				context.put(UNIQUE_ID, getBraravioEntityHelperService().randomAlphaNumericKey());
				context.put(ENTITY, getBraravioEntityHelperService().getFieldType(attribute, entityClass));
			}
			
			
			
			break;
		default:
			// Unknown attribute types are logged and produce a context with only name and code.
			LOG.error(UNDEFINED_ATTRIBUTE_TYPE, getBraravioEntityHelperService().getAttributeType(attribute));
			break;
		}
		
		return context;
	}
	
	/**
	 * Runtime property values take precedence over the injected list. A null or empty result from
	 * BraravioPropertyService falls back to the startup value, so ["like"] from the service wins
	 * but [] keeps optionsForText. The six getters below repeat this pattern with their own key
	 * and field.
	 */
	private List<String> getOptionsForText() {
		
		List<String> options=optionsForText;
		List<String> values = braravioPropertyService.getValues(SEARCH_COMPARATOR_TEXT);
		if(!CollectionUtils.isEmpty(values)) {
			options = values;
		}
		return options;
	}
	
	private List<String> getOptionsForNumber() {
		
		List<String> options=optionsForNumber;
		List<String> values = braravioPropertyService.getValues(SEARCH_COMPARATOR_NUMBER);
		if(!CollectionUtils.isEmpty(values)) {
			options = values;
		}
		return options;
	}
	
	private List<String> getOptionsForDate() {
		
		List<String> options=optionsForDate;
		List<String> values = braravioPropertyService.getValues(SEARCH_COMPARATOR_DATE);
		if(!CollectionUtils.isEmpty(values)) {
			options = values;
		}
		return options;
	}
	
	private List<String> getOptionsForDefault() {
		
		List<String> options=optionsForDefault;
		List<String> values = braravioPropertyService.getValues(SEARCH_COMPARATOR_DEFAULT);
		if(!CollectionUtils.isEmpty(values)) {
			options = values;
		}
		return options;
	}
	
	private List<String> getOptionsForBoolean() {
		
		List<String> options=optionsForBoolean;
		List<String> values = braravioPropertyService.getValues(SEARCH_COMPARATOR_BOOL);
		if(!CollectionUtils.isEmpty(values)) {
			options = values;
		}
		return options;
	}
	
	/**
	 * Used only for reference collections of entities.
	 */
	private List<String> getOptionsForCollections() {
		
		List<String> options=optionsForCollections;
		List<String> values = braravioPropertyService.getValues(SEARCH_COMPARATOR_COLLECTION);
		if(!CollectionUtils.isEmpty(values)) {
			options = values;
		}
		return options;
	}
	
	/**
	 * Used only for collections whose element type is in referencePrimitiveTypes.
	 */
	private List<String> getOptionsForPrimitiveCollections() {
		
		List<String> options=optionsForPrimitiveCollections;
		List<String> values = braravioPropertyService.getValues(SEARCH_COMPARATOR_PRIMITIVE_COLLECTION);
		if(!CollectionUtils.isEmpty(values)) {
			options = values;
		}
		return options;
	}
	

}
