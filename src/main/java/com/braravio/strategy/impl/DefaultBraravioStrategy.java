/*
 * Performs create, read, update, delete and refresh for any entity by finding the data-access
 * service in the Spring context under the schema's bean id on every call, so the schema decides
 * where each entity is stored. Guarded operations first ask the security service for the matching
 * right, checking the first passed user or, when none is passed, calling the no-user variant.
 * Update and remove also refuse items locked in the workflow. Save and update validate the form
 * before doing anything else. Named hooks run before and after the data access. Every failure
 * leaves as a BraravioException with the cause kept.
 */
package com.braravio.strategy.impl;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUser;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.workflow.service.BraravioWorkflowService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring bean "braravioStrategy". Every operation looks up the data-access service by the schema's
 * bean id on each call, so the schema decides where data is stored. Named hooks run around each
 * data access.
 */
@Service("cabin4jStrategy")
public final class DefaultBraravioStrategy extends AbstractBraravioStrategy {

	/** The LOG object for this class. */
	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioStrategy.class);
	
	/**
	 * Consulted only by update and remove, with the item's primary key, to refuse changes to items
	 * that are locked in a workflow.
	 */
	@Autowired
	private BraravioWorkflowService braravioWorkflowService;

	/**
	 * Loads without any rights check. The "load" hook runs only when an entity was found, and a
	 * null result is returned as is. Lookup and load failures are rethrown as BraravioException
	 * with the cause kept.
	 */
	@Override
	public <T> T loadWithOutAccessCheck(String pk, Class<T> cls, BraravioEntitySchema schema) throws BraravioException {

		// The same lookup appears in every operation, so the service bean can change between
		// calls. If Spring finds no bean with that id, or finds one of the wrong type, the error
		// is wrapped with the bean id and type in the message.
		BraravioDataAccessService service = null;
		try {
			service = getSpringUtils().getBean(schema.getSpringBean(), BraravioDataAccessService.class);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while loading bean: " + schema.getSpringBean() + " of Type: "
					+ cls.getName(), e);
		}
		if (null == service) {
			throw new BraravioException("Something went wrong ! Bean cannot be null for bean id:"+schema.getSpringBean() + " of Type: "
					+ cls.getName());
		}

		T t = null;
		try {
			// The helper reformats the key before it reaches the service, but the error message
			// shows the caller's raw pk.
			t = service.load(getBraravioHelperService().formatPK(pk), cls, schema);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while loading entity of Type: " + schema.getTypeName()
					+ " with PK: " + pk + "; " + e.getMessage(), e);
		}
		
		// A missing entity comes back as null with no hook. A hook failure here propagates, unlike
		// in loadAllInstances.
		if(null != t) {
			invokeHook(t, schema, "load");
		}
		
		return t;
	}
	
	/**
	 * Only users[0] is used, and any further users are ignored. After the read check passes, the
	 * call goes through loadWithOutAccessCheck, so formatting the key, running the hook and
	 * wrapping errors work the same way for both paths.
	 */
	@Override
	public <T> T loadInstance(String pk, Class<T> cls, BraravioEntitySchema schema, BraravioUser... users)
			throws BraravioException {
		BraravioUser user = users.length > 0 ? users[0] : null;
		if (null != user) {
			if (!getBraravioSecurityService().hasReadRights(schema, user)) {
				throw new BraravioException("Access denied! You do not have read rights!");
			}
		} else {
			if (!getBraravioSecurityService().hasReadRights(schema)) {
				throw new BraravioException("Access denied! You do not have read rights!");
			}
		}

		return loadWithOutAccessCheck(pk, cls, schema);
	}

	/**
	 * No rights check is made here. pageSize and currentPage go to the service unchanged.
	 */
	@Override
	public <T> SearchResult<T> loadAllInstances(List<SearchParams> params, Class<T> cls, BraravioEntitySchema schema, int pageSize,
			int currentPage) throws BraravioException {
		
		BraravioDataAccessService service = null;
		try {
			service = getSpringUtils().getBean(schema.getSpringBean(), BraravioDataAccessService.class);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while loading bean: " + schema.getSpringBean() + " of Type: "
					+ cls.getName(), e);
		}
		if (null == service) {
			throw new BraravioException("Something went wrong ! Bean cannot be null for bean id:"+schema.getSpringBean() + " of Type: "
					+ cls.getName());
		}

		// The schema's own filter params come first and the caller's params follow. For example,
		// filters [A] with params [B, C] become [A, B, C]. A null or empty list on either side
		// adds nothing, so an empty list is passed when both are empty.
		List<SearchParams> searchParams = new ArrayList<>();
		
		List<SearchParams> filterparams = getBraravioSearchService().getBraravioEntityFilterSearch(schema);
		if(!CollectionUtils.isEmpty(filterparams)) {
			searchParams.addAll(filterparams);
		}
		if(!CollectionUtils.isEmpty(params)) {
			searchParams.addAll(params);
		}
		
		SearchResult<T> result = null;
		try {
			result = service.loadAll(searchParams, cls, pageSize, currentPage);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while loading entities of Type: " + cls.getName() + "; "
					+ e.getMessage(), e);
		}
		
		if(null != result && !CollectionUtils.isEmpty(result.getResults())) {
			for (T t : result.getResults()) {
				if(null != t) {
					// A failing hook is logged and that item stays in the result, so one bad item
					// does not fail the whole page.
					try {
						invokeHook(t, schema, "load");
					} catch (BraravioException ce) {
						LOG.error(ce.getMessage(), ce);
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Steps run in this order: rights, null check, validation, the "save" hook, service lookup,
	 * persist, then "afterSave". A failure in validation or in the first hook stops the call
	 * before anything is stored. A failure in "afterSave" propagates after the entity has already
	 * been saved.
	 */
	@Override
	public <T> String save(T entity, BraravioEntitySchema schema, BraravioUser... users) throws BraravioException {
		
		BraravioUser user = users.length > 0 ? users[0] : null;
		if (null != user) {
			if (!getBraravioSecurityService().hasCreateRights(schema, user)) {
				throw new BraravioException("Access denied! You do not have create rights!");
			}
		} else {
			if (!getBraravioSecurityService().hasCreateRights(schema)) {
				throw new BraravioException("Access denied! You do not have create rights!");
			}
		}
		if (null == entity) {
			throw new BraravioException("Exception occured while saving entity. Entity cannot be null!");
		}

		validateForm(entity, schema);
		invokeHook(entity, schema, "save");

		BraravioDataAccessService service = null;
		try {
			service = getSpringUtils().getBean(schema.getSpringBean(), BraravioDataAccessService.class);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while loading bean: " + schema.getSpringBean() + " of Type: "
					+ schema.getTypeName(), e);
		}
		if (null == service) {
			throw new BraravioException("Something went wrong ! Bean cannot be null for bean id:"+schema.getSpringBean() + " of Type: "
					+ schema.getTypeName());
		}

		String itempk = null;

		try {
			// The primary key the service returns is handed back unchanged.
			itempk = service.save(entity, schema);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while saving entity of Type: " + entity.getClass() + "; "
					+ e.getMessage(), e);
		}

		invokeHook(entity, schema, "afterSave");

		return itempk;
	}

	@Override
	public <T> void update(T entity, BraravioEntitySchema schema, BraravioUser... users) throws BraravioException {
		
		BraravioUser user = users.length > 0 ? users[0] : null;
		if (null != user) {
			if (!getBraravioSecurityService().hasUpdateRights(schema, user)) {
				throw new BraravioException("Access denied! You do not have update rights!");
			}
		} else {
			if (!getBraravioSecurityService().hasUpdateRights(schema)) {
				throw new BraravioException("Access denied! You do not have update rights!");
			}
		}
		if (null == entity) {
			throw new BraravioException("Exception occured while saving entity. Entity cannot be null!");
		}
		
		// The key is read from the entity field that the schema names as its primary key, and it
		// is used only for the workflow lock check.
		String itempk = String.valueOf(
				getBraravioHelperService().getFieldValue(schema.getPrimaryKey(), entity));
		
		// user may be null here when no users were passed.
		if(!braravioWorkflowService.itemEditableByUserInWorkflow(itempk, schema, user)) {
			throw new BraravioException("Cannot update this item. Reason: Item is locked.");
		}

		validateForm(entity, schema);
		// The hook runs after validation and before the store is touched, so any change it makes
		// to the entity is persisted.
		invokeHook(entity, schema, "update");

		BraravioDataAccessService service = null;
		try {
			service = getSpringUtils().getBean(schema.getSpringBean(), BraravioDataAccessService.class);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while loading bean: " + schema.getSpringBean() + " of Type: "
					+ schema.getTypeName(), e);
		}
		if (null == service) {
			throw new BraravioException("Something went wrong ! Bean cannot be null for bean id:"+schema.getSpringBean() + " of Type: "
					+ schema.getTypeName());
		}

		try {
			service.update(entity, schema);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while updating entity of Type: " + entity.getClass() + "; "
					+ e.getMessage(), e);
		}

		invokeHook(entity, schema, "afterUpdate");

	}

	/**
	 * Rights and the workflow lock are checked before the "delete" hook runs. No hook runs after
	 * removal.
	 */
	@Override
	public <T> void remove(T entity, BraravioEntitySchema schema, BraravioUser... users) throws BraravioException {

		BraravioUser user = users.length > 0 ? users[0] : null;
		if (null != user) {
			if (!getBraravioSecurityService().hasDeleteRights(schema, user)) {
				throw new BraravioException("Access denied! You do not have delete rights!");
			}
		} else {
			if (!getBraravioSecurityService().hasDeleteRights(schema)) {
				throw new BraravioException("Access denied! You do not have delete rights!");
			}
		}

		if (null == entity) {
			throw new BraravioException("Exception occured while saving entity. Entity cannot be null!");
		}
		
		String itempk = String.valueOf(
								getBraravioHelperService().getFieldValue(schema.getPrimaryKey(), entity));
		
		if(!braravioWorkflowService.itemEditableByUserInWorkflow(itempk, schema, user)) {
			throw new BraravioException("Cannot delete  this item. Reason: Item is locked.");
		}

		invokeHook(entity, schema, "delete");

		BraravioDataAccessService service = null;
		try {
			service = getSpringUtils().getBean(schema.getSpringBean(), BraravioDataAccessService.class);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while loading bean: " + schema.getSpringBean() + " of Type: "
					+ entity.getClass().getName(), e);
		}
		if (null == service) {
			throw new BraravioException("Something went wrong ! Bean cannot be null for bean id:"+schema.getSpringBean() + " of Type: "
					+ entity.getClass().getName());
		}

		try {
			service.remove(entity, schema);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while removing entity of Type: " + schema.getTypeName() + "; "
					+ e.getMessage(), e);
		}

	}

	/**
	 * No rights or workflow check is made. The "refresh" and "afterRefresh" hooks surround the
	 * service call.
	 */
	@Override
	public <T> void refresh(T entity, BraravioEntitySchema schema) throws BraravioException {

		if (null == entity) {
			throw new BraravioException("Exception occured while refreshing entity. Entity cannot be null!");
		}

		invokeHook(entity, schema, "refresh");

		BraravioDataAccessService service = null;
		try {
			service = getSpringUtils().getBean(schema.getSpringBean(), BraravioDataAccessService.class);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while loading bean: " + schema.getSpringBean() + " of Type: "
					+ entity.getClass().getName(), e);
		}
		if (null == service) {
			throw new BraravioException("Something went wrong ! Bean cannot be null for bean id:"+schema.getSpringBean() + " of Type: "
					+ entity.getClass().getName());
		}

		try {
			service.refresh(entity, schema);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while refreshing entity of Type: " + schema.getTypeName()
					+ "; " + e.getMessage(), e);
		}

		invokeHook(entity, schema, "afterRefresh");

	}
	
}
