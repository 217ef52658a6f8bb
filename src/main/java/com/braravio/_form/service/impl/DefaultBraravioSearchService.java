/*
 * Decides which form attributes the current user may search on, renders a search row for one of
 * them, and turns JSON search queries into typed SearchParams. parseSearchQuery does the main
 * work: Jackson reads the query, incomplete params are dropped, and each remaining string value is
 * converted to the Java type the entity field needs, chosen by attribute kind and comparator.
 * getBraravioEntityFilterSearch runs each stored entity filter whose user groups overlap the
 * caller's through parseSearchQuery and merges the resulting params. The class keeps no state of
 * its own beyond the injected services, and each parse creates a new ObjectMapper.
 */
package com.braravio._form.service.impl;

import com.braravio._form.attribute.renderer.impl.SearchRowRenderer;
import com.braravio._form.data.SearchQuery;
import com.braravio._form.service.BraravioEntityHelperService;
import com.braravio._form.service.BraravioSearchService;
import com.braravio.comparators.BraravioMapStringValueComparator;
import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntityFilter;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.entity.BraravioFormTab;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.enums.BraravioAttributeType;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.service.BraravioDateService;
import com.braravio.service.BraravioService;
import com.braravio.service.BraravioUserGroupAccessEvaluatorService;
import com.braravio.utility.InstanceCreatorUtility;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Registered under this bean name rather than the class-derived default, so lookups by name must
 * use this exact string.
 */
@Service ("cabin4jSearchService")
public class DefaultBraravioSearchService implements BraravioSearchService
{

	private static final Logger																																																															LOG					= LoggerFactory
			.getLogger(DefaultBraravioSearchService.class);

	@Autowired
	private SearchRowRenderer																																																		 searchRowRenderer;

	@Autowired
	private BraravioEntityHelperService																																															 braravioEntityHelperService;

	@Autowired
	private BraravioService																																																								 braravioService;

	@Autowired
	private BraravioDataAccessService																																																		 braravioDataAccessService;

	@Autowired
	private BraravioDateService																																																					 braravioDateService;

	@Autowired
	private BraravioSecurityService																																																			 braravioSecurityService;

	@Autowired
	private BraravioUserGroupAccessEvaluatorService																																											 braravioUserGroupAccessEvaluatorService;

	// Returns an empty string when the attribute is not searchable, including when looking it up
	// fails, because isSearchableAttribute logs such failures and reports false.
	@Override
	public String generateSearchRow (final String entity, final String attributeCode)
	{
		final BraravioEntitySchema schema = braravioEntityHelperService.entitySchema(entity);
		final Class entityClass = braravioEntityHelperService.getClass(entity);
		if (isSearchableAttribute(schema, entityClass, attributeCode))
			return searchRowRenderer.renderFormElement(schema, braravioEntityHelperService.getAttribute(schema, attributeCode), null, null);
		return "";
	}

	// Collects code-to-name pairs from every tab; an entity with no tabs, or only tabs without
	// attributes, yields an empty map.
	@Override
	public Map<String, String> getSearchableAttributes (final BraravioEntitySchema schema, final Class entityClass)
	{
		final HashMap<String, String> map = new HashMap<String, String>();
		// The comparator is given the plain map, so that map is filled completely before putAll
		// copies its entries into the TreeMap.
		final BraravioMapStringValueComparator cmsvc = new BraravioMapStringValueComparator(map);
		final Map<String, String> attrMap = new TreeMap<String, String>(cmsvc);
		if (!CollectionUtils.isEmpty(schema.getTabs()))
			for (final BraravioFormTab tab : schema.getTabs())
				if (!CollectionUtils.isEmpty(tab.getAttributes()))
					for (final BraravioFormAttribute attribute : tab.getAttributes())
						if (attribute.isSearchable() && braravioUserGroupAccessEvaluatorService.isAttributeAccessibleToCurrentUser(attribute) && !BraravioAttributeType.file.equals(attribute.getType()))
							map.put(attribute.getCode(), attribute.getName());
		attrMap.putAll(map);
		return attrMap;
	}

	// Any exception, such as an unknown code or a null attribute, is logged and turns into false
	// rather than propagating.
	@Override
	public boolean isSearchableAttribute (final BraravioEntitySchema schema, final Class entityClass, final String attributeCode)
	{
		boolean searchable = false;
		try
		{
			final BraravioFormAttribute attribute = braravioEntityHelperService.getAttribute(schema, attributeCode);
			if (attribute.isSearchable() && braravioUserGroupAccessEvaluatorService.isAttributeAccessibleToCurrentUser(attribute) && !BraravioAttributeType.file.equals(attribute.getType()))
				searchable = true;
		} catch (final Exception e)
		{
			LOG.error("Exception occured while evaluating searchable for attribute: " + attributeCode, e);
		}
		return searchable;
	}

	// A blank or null query returns a fresh, empty SearchQuery without any parsing. Values that
	// fail conversion, an enum name that does not match, or a missing referenced entity all end in
	// a BraravioException.
	@Override
	public SearchQuery parseSearchQuery (final String query, final BraravioEntitySchema schema, final Class entityClass) throws BraravioException
	{
		SearchQuery searchQuery = new SearchQuery();
		if (StringUtils.isNotBlank(query))
		{
			final ObjectMapper mapper = new ObjectMapper();
			try
			{
				searchQuery = mapper.readValue(query, SearchQuery.class);
				// An explicit iterator is used so that unusable params can be removed from the
				// list while it is being walked.
				if (!CollectionUtils.isEmpty(searchQuery.getParams()))
					for (final Iterator<SearchParams> it = searchQuery.getParams().iterator(); it.hasNext();)
					{
						final SearchParams param = it.next();
						if (null == param || StringUtils.isBlank(param.getComparator()) || StringUtils.isBlank(param.getField()))
							it.remove();
						else
						{
							// nested field paths are passed through unchanged
							if (param.getField().trim().contains("."))
								continue;
							final BraravioFormAttribute attribute = braravioEntityHelperService.getAttribute(schema, param.getField().trim());
							// val stays empty for a null or blank value, and then no branch below
							// overwrites the value, so the param keeps whatever Jackson produced.
							String val = "";
							if (null != param.getValue() && StringUtils.isNotBlank(param.getValue().toString()))
								val = param.getValue().toString();
							if ("primitive".equals(braravioEntityHelperService.getAttributeType(attribute)))
							{
								if (BraravioAttributeType.bool.equals(attribute.getType()))
								{
									// Comparators are trimmed but compared case-sensitively, so
									// "IS NULL" is treated like an ordinary value comparator.
									if ("is null".equals(param.getComparator().trim()) || "is not null".equals(param.getComparator().trim()))
										param.setValue(null);
									else if (StringUtils.isNotBlank(val))
										param.setValue(Boolean.parseBoolean(val));
								} else if (BraravioAttributeType.date.equals(attribute.getType()) || BraravioAttributeType.datetime.equals(attribute.getType()))
								{
									if ("is null".equals(param.getComparator().trim()) || "is not null".equals(param.getComparator().trim()))
										param.setValue(null);
									else if (StringUtils.isNotBlank(val))
									{
										// The value is replaced only when the field is declared as
										// java.sql.Date or java.util.Date; any other declared type
										// leaves the original string in place.
										final String dateClass = braravioEntityHelperService.getFieldType(attribute, entityClass);
										final DateTime datetime = braravioDateService.parseDateString(val.trim());
										if ("java.sql.Date".equals(dateClass))
										{
											final java.sql.Date sqlDate = new java.sql.Date(datetime.getMillis());
											param.setValue(sqlDate);
										} else if ("java.util.Date".equals(dateClass))
											param.setValue(datetime.toDate());
									}
								} else if ("is null".equals(param.getComparator().trim()) || "is not null".equals(param.getComparator().trim()))
									param.setValue(null);
								else if (StringUtils.isNotBlank(val))
								{
									// The converter is found by name: a field of type Integer
									// needs a static InstanceCreatorUtility.getInteger(String),
									// invoked with a null target. If that method is missing, the
									// NoSuchMethodException is wrapped below.
									final Field declaredField = braravioEntityHelperService.getDeclaredField(attribute.getCode(), entityClass);
									declaredField.setAccessible(true);
									final Method method = InstanceCreatorUtility.class.getDeclaredMethod("get" + declaredField.getType().getSimpleName(), String.class);
									param.setValue(method.invoke(null, val));
								}
							} else if ("reference".equals(braravioEntityHelperService.getAttributeType(attribute)))
								if (braravioEntityHelperService.isEnumType(attribute, entityClass))
								{
									if ("is null".equals(param.getComparator().trim()) || "is not null".equals(param.getComparator().trim()))
										param.setValue(null);
									else if (StringUtils.isNotBlank(val))
									{
										final Class cls = braravioEntityHelperService.getClass(braravioEntityHelperService.getFieldType(attribute, entityClass));
										// The value must match a constant name exactly; otherwise
										// Enum.valueOf throws IllegalArgumentException, which the
										// catch below wraps.
										param.setValue(Enum.valueOf(cls, val));
									}
								} else if (braravioEntityHelperService.isCollectionType(attribute, entityClass) && InstanceCreatorUtility.referencePrimitiveTypes.contains(
										braravioEntityHelperService.getCollectionGenericType(attribute, entityClass)))
								{
									// The emptiness comparators carry an empty list as their
									// value. Comparators other than the ones listed leave the
									// value unconverted.
									if ("is empty".equals(param.getComparator().trim()) || "is not empty".equals(param.getComparator().trim()))
										param.setValue(Collections.EMPTY_LIST);
									else if ("is null".equals(param.getComparator().trim()) || "is not null".equals(param.getComparator().trim()))
										param.setValue(null);
									else if ("contains".equals(param.getComparator().trim()) || "not contains".equals(param.getComparator().trim()))
										if (StringUtils.isNotBlank(val))
										{
											// The converter name comes from the text after the
											// last dot of the element type; for example
											// "java.lang.Long" leads to getLong.
											final String gentype = braravioEntityHelperService.getGenericType(attribute, entityClass);
											final Method method = InstanceCreatorUtility.class
													.getDeclaredMethod("get" + StringUtils.substringAfterLast(gentype, "."), String.class);
											param.setValue(method.invoke(null, val));
										}
								} else if (braravioEntityHelperService.isCollectionType(attribute, entityClass) && !InstanceCreatorUtility.referencePrimitiveTypes.contains(
										braravioEntityHelperService.getCollectionGenericType(attribute, entityClass)))
								{
									if ("is empty".equals(param.getComparator().trim()) || "is not empty".equals(param.getComparator().trim()))
										param.setValue(Collections.EMPTY_LIST);
									else if ("is null".equals(param.getComparator().trim()) || "is not null".equals(param.getComparator().trim()))
										param.setValue(null);
									else if ("contains".equals(param.getComparator().trim()) || "not contains".equals(param.getComparator().trim()))
										if (StringUtils.isNotBlank(val))
										{
											// For entity collections the value is treated as the
											// element entity's primary key, converted to that
											// key's field type. Only the key is stored; no entity
											// is loaded, unlike the single-reference case below.
											final String searchEntityClass = braravioEntityHelperService.getGenericType(attribute, entityClass);
											final BraravioEntitySchema searchEntitySchema = braravioEntityHelperService.entitySchema(searchEntityClass);
											final Class entityType = braravioEntityHelperService.getClass(searchEntityClass);
											final Field f = braravioEntityHelperService.getDeclaredField(searchEntitySchema.getPrimaryKey(), entityType);
											final Method method = InstanceCreatorUtility.class.getDeclaredMethod("get" + f.getType().getSimpleName(), String.class);
											final Object obj = method.invoke(null, braravioEntityHelperService.formatPK(val));
											param.setValue(obj);
										}
								} else if (!braravioEntityHelperService.isCollectionType(attribute, entityClass)
										&& !InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioEntityHelperService.getFieldType(attribute, entityClass)))
								{
									if ("is null".equals(param.getComparator().trim()) || "is not null".equals(param.getComparator().trim()))
										param.setValue(null);
									else if (StringUtils.isNotBlank(val))
									{
										// The referenced entity is loaded by an "equals" match on
										// its primary key, and the first result becomes the param
										// value. An empty result raises an exception instead of
										// searching with a missing reference.
										final String pk = braravioEntityHelperService.formatPK(val);
										final String searchEntityClass = braravioEntityHelperService.getFieldType(attribute, entityClass);
										final BraravioEntitySchema searchEntitySchema = braravioEntityHelperService.entitySchema(searchEntityClass);
										final Class entityType = braravioEntityHelperService.getClass(searchEntityClass);
										final Field pkfield = braravioEntityHelperService.getDeclaredField(searchEntitySchema.getPrimaryKey(), entityType);
										final Method method = InstanceCreatorUtility.class.getDeclaredMethod("get" + pkfield.getType().getSimpleName(), String.class);
										final SearchParams searchEntityParams = new SearchParams(searchEntitySchema.getPrimaryKey(), "equals", method.invoke(null, pk));
										final SearchResult result = braravioService.loadAllInstances(Collections.singletonList(searchEntityParams), entityType, -1, -1);
										if (CollectionUtils.isEmpty(result.getResults()))
											throw new BraravioException("No entity found in database for attribute: " + attribute.getCode() + " with value " + val);
										param.setValue(result.getResults().get(0));
									}
								}
						}
					}
			} catch (final BraravioException ce)
			{
				// Lookup failures raised above leave this method as a BraravioException built from
				// the original one.
				throw new BraravioException(ce);
			} catch (IOException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ie)
			{
				// JSON, reflection and conversion failures are wrapped with the parser message
				// appended.
				throw new BraravioException("Exception occured while parsing Search query! " + ie.getMessage(), ie);
			}
		}
		return searchQuery;
	}

	// Only the first element of users is consulted and any others are ignored. With no usable
	// group codes, or no active filters for the schema, the result is the shared empty list.
	@Override
	public List<SearchParams> getBraravioEntityFilterSearch (final BraravioEntitySchema schema, final BraravioUser... users) throws BraravioException
	{
		final Set<String> groupSet = new HashSet<String>();
		final BraravioUser user = users.length > 0 ? users[0] : null;
		if (null != user && !CollectionUtils.isEmpty(user.getUserGroups()))
			user.getUserGroups().stream().forEach(c -> groupSet.add(c.getCode().trim()));
		else if (braravioSecurityService.isUserLoggedIn())
			groupSet.addAll(braravioSecurityService.getCurrentUserAuthorities());
		if (!CollectionUtils.isEmpty(groupSet))
			try
			{
				final List<SearchParams> filterparams = new ArrayList<SearchParams>();
				// Only filters that belong to this schema and are active are considered.
				filterparams.add(new SearchParams("schema", "equals", schema));
				filterparams.add(new SearchParams("active", "equals", true));
				final SearchResult<BraravioEntityFilter> result = braravioDataAccessService.loadAll(filterparams, BraravioEntityFilter.class, -1, -1);
				if (!CollectionUtils.isEmpty(result.getResults()))
				{
					final List<SearchParams> searchParams = new ArrayList<SearchParams>();
					for (final BraravioEntityFilter res : result.getResults())
					{
						final Set<String> innerGroupSet = new HashSet<String>();
						if (!CollectionUtils.isEmpty(res.getUserGroups()))
							res.getUserGroups().stream().forEach(c -> innerGroupSet.add(c.getCode().trim()));
						// A filter applies when it shares at least one code with the caller; for
						// example, groups {ADMIN, SALES} against filter groups {SALES} match. A
						// filter with no groups never matches.
						if (!Collections.disjoint(groupSet, innerGroupSet) && StringUtils.isNotBlank(res.getQuery()))
							try
							{
								final Class entityClass = braravioEntityHelperService.getClass(schema.getTypeName());
								final SearchQuery query = parseSearchQuery(res.getQuery().trim(), schema, entityClass);
								// Params from every matching filter are appended into one list, so
								// their order follows the order in which the filters were loaded.
								searchParams.addAll(query.getParams());
							} catch (final Exception e)
							{
								LOG.error("Exception occurred while parsing filter with pk '{}' with query '{}'", res.getPk(), res.getQuery(), e);
								// One bad filter aborts the whole evaluation. The outer handler
								// also catches this exception, logs it again, and replaces it with
								// the generic message, so callers see only that message.
								throw new BraravioException("Exception occurred while parsing entity filter with pk: " + res.getPk());
							}
					}
					// When filters exist but none match, the result is this new, empty, modifiable
					// list.
					return searchParams;
				}
			} catch (final Exception e)
			{
				LOG.error("Exception occurred while evaluating filters for schema '{}'", schema.getTypeName(), e);
				throw new BraravioException("Exception occurred while evaluating entity filters!");
			}
		// This raw list is immutable, so callers must copy it before adding params.
		return Collections.EMPTY_LIST;
	}
}
