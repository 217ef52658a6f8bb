/*
 * Provides JPA persistence for entities described by a schema: loading by primary key, saving,
 * merging, removing, and a filtered, paginated search. load converts the string key to the
 * primary-key field's type by reflectively calling an InstanceCreatorUtility method named "get"
 * plus that type's simple name, then finds the entity. loadAll turns each search parameter into a
 * "var.field op :paramN" clause joined by AND and binds the collected values. It reuses the same
 * FROM/WHERE fragment for the count queries that fill PaginationData. Both read methods clear the
 * entity manager afterwards, so the entities they return are detached.
 */
package com.braravio.service.impl;

import com.braravio.data.PaginationData;
import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.service.BraravioHelperService;
import com.braravio.utility.InstanceCreatorUtility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Default implementation of {@link BraravioDataAccessService}
 * 
 *
 */
@Primary
@Service("cabin4jDataAccessService")
public class DefaultBraravioDataAccessService implements BraravioDataAccessService{
	
	/** Logger instance **/
	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioDataAccessService.class);
	
	/** Attribute path: one or more identifiers separated by dots **/
	private static final Pattern FIELD_PATH = Pattern.compile(
			"\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*(\\.\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)*");
	
	/**
	 * Entity manager bound to the named persistence unit; every query and write here goes through
	 * it, including the Hibernate Session unwrapped by getCurrentSession.
	 */
	@PersistenceContext(unitName = "cabin4jEntityManager")
	private EntityManager entityManager;
	
	/**
	 * Supplies schema lookup, reflective field access and class resolution for load and for the
	 * "contains" and "not contains" search cases.
	 */
	@Autowired
	private BraravioHelperService braravioHelperService;
	
    /**
     * {@inheritDoc}
     */	
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T> T  load(String pk, Class<T> cls, BraravioEntitySchema schema) throws Exception{
		// The field named by the schema's primary key picks the converter: a Long field leads to
		// InstanceCreatorUtility.getLong(String), and a type with no such method fails with
		// NoSuchMethodException on the next line.
		final Field f = braravioHelperService.getDeclaredField(schema.getPrimaryKey(), cls);
		final Method method = InstanceCreatorUtility.class.getDeclaredMethod("get"+f.getType().getSimpleName(), String.class);
		// Invoked with a null target, so the converter must be static.
		final Object obj = method.invoke(null, pk);
		T t = entityManager.find(cls, obj);
		// Clearing detaches every entity in the persistence context, so later changes to the
		// returned instance are stored only through update.
		entityManager.clear();
    	return t;
	}

    /**
     * {@inheritDoc}
     */	
	@Override
	@Transactional(value = "cabin4jTransactionManager")
	public <T> String save(final T entity, BraravioEntitySchema schema) throws Exception {
		// Hibernate's Session.save is used because it returns the generated identifier, which is
		// handed back as a String.
		return getCurrentSession().save(entity).toString();
	}

    /**
     * {@inheritDoc}
     */	
	@Override
	@Transactional(value = "cabin4jTransactionManager")
	public <T> void update(final T entity, BraravioEntitySchema schema) throws Exception {
		// merge copies the state onto a managed instance; the object passed in stays detached.
		entityManager.merge(entity);
	}
	
    /**
     * {@inheritDoc}
     */	
	@Override
	@Transactional(value = "cabin4jTransactionManager")
	public <T> void remove(final T entity, BraravioEntitySchema schema) throws Exception {
		// remove accepts only a managed instance, so a detached entity is merged first and the
		// managed copy is removed.
		entityManager.remove(entityManager.contains(entity) ? entity : entityManager.merge(entity));	
	}
	
    /**
     * {@inheritDoc}
     */	
	@Override
	@Transactional(value = "cabin4jTransactionManager")
	public <T> SearchResult<T> loadAll(List<SearchParams> paramsList, Class<T> type, int pageSize, int currentPage)  throws Exception {
		final SearchResult<T> searchResult = new SearchResult<T>();
		final StringBuilder builder = new StringBuilder();
		// The text starts with the entity name and alias, for example "Order var", without SELECT,
		// so the same fragment can later be prefixed with either a select or a count.
		builder.append(type.getSimpleName()).append(" ").append("var");
		// Parameter names come from the list index, "param0", "param1" and so on, so a skipped
		// condition leaves a gap but names never collide.
		Map<String, Object> params = new HashMap<String, Object>();
		
		if(!CollectionUtils.isEmpty(paramsList)) {
			builder.append(" WHERE ");
			for(int i = 0; i< paramsList.size(); i++) {
				final SearchParams search = paramsList.get(i);
				// Field names are written straight into the query text, so anything that is not a
				// dotted identifier path is rejected before use.
				final String key = checkFieldPath(search.getField());
				final Object value = search.getValue();
				// A comparator matching no case adds nothing; a null comparator throws
				// NullPointerException, because switching on a null String does.
				switch(search.getComparator()) {
					case "equals":
						// Value-based comparators skip the condition when the value is null
						// instead of producing "= NULL".
						if(null != value) {
							builder.append("var").append(".").append(key).append(" = ").append(":").append("param"+i).append(" AND ");
							params.put("param"+i, value);
						}
						break;
					case "not equals":
						if(null != value) {
							builder.append("var").append(".").append(key).append(" <> ").append(":").append("param"+i).append(" AND ");
							params.put("param"+i, value);
						}
						break;
					case "starts with":
						// LIKE is added only for String values; a trailing "%" makes a prefix
						// match, so "ab" is bound as "ab%".
						if(null != value && String.class.isAssignableFrom(value.getClass())) {
							builder.append("var").append(".").append(key).append(" LIKE ").append(":").append("param"+i).append(" AND ");
							params.put("param"+i, value.toString()+"%");
						}
						break;
					case "anywhere":
						// Wildcards on both sides give a substring match: "ab" is bound as "%ab%".
						if(null != value && String.class.isAssignableFrom(value.getClass())) {
							builder.append("var").append(".").append(key).append(" LIKE ").append(":").append("param"+i).append(" AND ");
							params.put("param"+i, "%"+value.toString()+"%");
						}
						break;
					case "less than or equal":
						if(null != value) {
							builder.append("var").append(".").append(key).append(" <= ").append(":").append("param"+i).append(" AND ");
							params.put("param"+i, value);
						}
						break;
					case "less than":
						if(null != value) {
							builder.append("var").append(".").append(key).append(" < ").append(":").append("param"+i).append(" AND ");
							params.put("param"+i, value);
						}
						break;
					case "greater than or equal":
						if(null != value) {
							builder.append("var").append(".").append(key).append(" >= ").append(":").append("param"+i).append(" AND ");
							params.put("param"+i, value);
						}
						break;
					case "greater than":
						if(null != value) {
							builder.append("var").append(".").append(key).append(" > ").append(":").append("param"+i).append(" AND ");
							params.put("param"+i, value);
						}
						break;
					case "is null":
							// Null and emptiness tests take no parameter, so the value is ignored.
							builder.append("var").append(".").append(key).append(" IS NULL ").append(" AND ");
						break;
					case "is not null":
							builder.append("var").append(".").append(key).append(" IS NOT NULL ").append(" AND ");
						break;
					case "is empty":
							builder.append("var").append(".").append(key).append(" IS EMPTY ").append(" AND ");
						break;
					case "is not empty":
							builder.append("var").append(".").append(key).append(" IS NOT EMPTY ").append(" AND ");
						break;
					case "contains":
						if(null != value) {
							// For a top-level attribute whose element type is not in
							// referencePrimitiveTypes, the value is taken as that entity's primary
							// key and loaded, so MEMBER OF compares against an entity instance;
							// the inner break ends the case before the plain-value branch.
							if(!key.contains(".")) {
								final BraravioFormAttribute attribute = braravioHelperService.getAttribute(braravioHelperService.entitySchema(type.getName()), key);
								final String searchEntityClass = braravioHelperService.getGenericType(attribute, type);
								if(!InstanceCreatorUtility.referencePrimitiveTypes.contains(searchEntityClass)) {
									final BraravioEntitySchema searchEntitySchema = braravioHelperService.entitySchema(searchEntityClass);
									builder.append(" ").append(":").append("param"+i).append(" MEMBER OF ").append("var").append(".").append(key).append(" AND ");
									params.put("param"+i, load(value.toString(), braravioHelperService.getClass(searchEntityClass), searchEntitySchema));
									break;
								}   
							}
							// Reached for dotted paths or elements of types in
							// referencePrimitiveTypes; the raw value is bound as is.
							builder.append(" ").append(":").append("param"+i).append(" MEMBER OF ").append("var").append(".").append(key).append(" AND ");
							params.put("param"+i, value);
						}
						break;
					case "not contains":
						if(null != value) {
							if(!key.contains(".")) {
								final BraravioFormAttribute attribute = braravioHelperService.getAttribute(braravioHelperService.entitySchema(type.getName()), key);
								final String searchEntityClass = braravioHelperService.getGenericType(attribute, type);
								if(!InstanceCreatorUtility.referencePrimitiveTypes.contains(searchEntityClass)) {
									final BraravioEntitySchema searchEntitySchema = braravioHelperService.entitySchema(searchEntityClass);
									builder.append(" ").append(":").append("param"+i).append(" NOT MEMBER OF ").append("var").append(".").append(key).append(" AND ");
									params.put("param"+i, load(value.toString(), braravioHelperService.getClass(searchEntityClass), searchEntitySchema));
									break;
								}   
							}
							builder.append(" ").append(":").append("param"+i).append(" NOT MEMBER OF ").append("var").append(".").append(key).append(" AND ");
							params.put("param"+i, value);
						}
						break;
				}	
			}
		}
		
		// Removing trailing AND, and the WHERE when every condition was skipped
		final String query = StringUtils.removeEnd(StringUtils.removeEnd(builder.toString().trim(), "AND").trim(), "WHERE");
		if(LOG.isDebugEnabled()) {
			LOG.debug("Query: {}", "SELECT var From "+query+" ORDER BY var.creationtime DESC");
		}
		// Results are always ordered newest first by creationtime, so the queried type must have
		// that attribute.
		final TypedQuery<T> typedQuery = entityManager.createQuery("SELECT var From "+query+" ORDER BY var.creationtime DESC", type);
		if(!params.isEmpty()) {
			params.forEach((k,v)-> typedQuery.setParameter(k, v));
		}
		final PaginationData pagination  = new PaginationData();
		searchResult.setPagination(pagination);
		pagination.setCurrentPage(currentPage);
		pagination.setPageSize(pageSize);
		// A value of -1 for either currentPage or pageSize disables paging: no count queries run,
		// every matching row is returned, and pagination only echoes the two inputs.
		if(!(currentPage == -1 || pageSize == -1)) {
			//Paginated search
			pagination.setTotalResults(getRawTotalResultCount(type));
			pagination.setResultSize(getTotalResultCount(query, params));
			// Without search parameters the page count comes from the raw total, otherwise from
			// the filtered count.
			if(CollectionUtils.isEmpty(paramsList)) {
				pagination.setTotalPages(getTotalPages(pagination.getTotalResults(), pageSize));
			} else {
				pagination.setTotalPages(getTotalPages(pagination.getResultSize(), pageSize));
			}
			// Pages are 1-based: page 3 with size 20 starts at offset 40.
			typedQuery.setFirstResult((currentPage-1)*pageSize).setMaxResults(pageSize);
		}
		final List<T> results = typedQuery.getResultList();
		if(!CollectionUtils.isEmpty(results)) {
			searchResult.setResults(results);
		} else {
			// An empty result becomes the shared immutable empty list, so callers never receive
			// null.
			searchResult.setResults(Collections.EMPTY_LIST);
		}
		entityManager.clear();
		return searchResult;
	}
	
	/**
	 * Ensure a search field is a plain attribute path.
	 * 
	 * @param field
	 * @return
	 */
	private static String checkFieldPath(String field) {
		// "address.city" passes, while null or "a b" throws IllegalArgumentException.
		if(null == field || !FIELD_PATH.matcher(field).matches()) {
			throw new IllegalArgumentException("Invalid search field: "+field);
		}
		return field;
	}
	
	/**
	 * Get pagination total pages
	 * 
	 * @param total
	 * @param pageSize
	 * @return
	 */
	protected long getTotalPages(long total, long pageSize) {
		// Returns 1 when total or pageSize is zero or negative; otherwise it is ceiling division:
		// 45 rows at 20 per page give 2 + 1 = 3.
		long totalPages = 1;
		if(pageSize > 0 && total > 0) {
			final long floor = total/pageSize;
			final long ceil = total%pageSize == 0 ? 0 : 1;
			totalPages = floor+ceil;
		}
		return totalPages;
	}

	/**
	 * Get Search result count raw.
	 * 
	 * @param type
	 * @return
	 */
	protected long getRawTotalResultCount(Class type) {
		// Counts every row of the entity, using the simple class name as the entity name.
		return entityManager.createQuery("SELECT count(*) FROM "+type.getSimpleName(), Long.class).getSingleResult();
	}
	
	/**
	 * 
	 * Get search result count based on search params
	 * 
	 * @param query
	 * @param params
	 * @return
	 */
	protected long getTotalResultCount(String query, Map<String, Object> params) {
		// The fragment, for example "Order var WHERE var.status = :param0", carries no ORDER BY,
		// so it can follow "SELECT count(*) FROM" directly.
		final TypedQuery<Long> typedQuery = entityManager.createQuery("SELECT count(*) FROM "+query, Long.class);
		if(!params.isEmpty()) {
			params.forEach((k,v)-> typedQuery.setParameter(k, v));
		}
		return  typedQuery.getSingleResult();
	}

	/**
	 * Get hibernate session.
	 * 
	 * @return
	 */
	public Session getCurrentSession() {
		// Hibernate Session behind the entity manager; save depends on it for the generated
		// identifier.
		return entityManager.unwrap(Session.class);
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	/**
	 * Setters replace the field-injected collaborators; every method reads the fields at call
	 * time, so a replacement affects all later calls.
	 */
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public BraravioHelperService getBraravioHelperService() {
		return braravioHelperService;
	}

	public void setBraravioHelperService(BraravioHelperService braravioHelperService) {
		this.braravioHelperService = braravioHelperService;
	}
	
}
