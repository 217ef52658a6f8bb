/*
 * Answers who the current user is and what they may do, using Spring Security's context, the
 * request attribute "workflowEntityAccessGroup" and lookups through BraravioDataAccessService.
 * Authorities are the token's non-blank authorities plus the attribute's entries. Groups are the
 * stored user's groups plus attribute entries resolved to group entities. The four rights checks
 * without a user argument use both. The overloads that take a BraravioUser look only at that
 * user's stored groups. Otherwise access needs "admingroup", or a schema access entry that names a
 * matching group code and has the requested flag set.
 */
package com.braravio.security.service.impl;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntityAccess;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.BraravioUserGroup;
import com.braravio.exception.BraravioAnonymousUserException;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioDataAccessService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.request.RequestContextHolder;

@Service("cabin4jSecurityService")
public class DefaultBraravioSecurityService implements BraravioSecurityService {

	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioSecurityService.class);

	/**
	 * Spring injects a proxy for this field that resolves to the request bound to the calling
	 * thread, so each call reads the current request's attributes.
	 */
	@Autowired
	private HttpServletRequest request;

	@Autowired
	private BraravioDataAccessService braravioDataAccessService;

	@Override
	public BraravioUser getCurrentUserInSession() {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		// Anonymous tokens count as not logged in and end in BraravioAnonymousUserException, never
		// in a database lookup.
		if(null != auth && !(auth instanceof AnonymousAuthenticationToken)) {
			// A non-anonymous token with a null principal is treated the same as no login.
			Object user = auth.getPrincipal();
			if(null == user) {
				throw new BraravioAnonymousUserException("No user is session.");
			}
			// The lookup uses the same code and active filters as the login check, so a user
			// deactivated after login is no longer found here.
			List<SearchParams> params = new ArrayList<>();
			params.add(new SearchParams("code", "equals", user.toString()));
			params.add(new SearchParams("active", "equals", true));
			try {
				// The active user is looked up by principal string on every call. Zero or several
				// matches throw BraravioException.
				SearchResult<BraravioUser> users = braravioDataAccessService.loadAll(params, BraravioUser.class, -1, -1);
				if(CollectionUtils.isEmpty(users.getResults())) {
					throw new BraravioException("No user found in database for: "+user.toString());
				}
				if(users.getResults().size() > 1) {
					throw new BraravioException("More than one user found in database for: "+user.toString());
				}
				return users.getResults().get(0);
			}catch (BraravioException e) {
				throw e;
			}catch (Exception e) {
				LOG.error("Exception occurred while searching user '{}' in database", user, e);
				throw new BraravioException("Exception occurred while searching user '"+user+"' in database", e);
			}
		}
		// Reached when the context holds no authentication or an anonymous one.
		throw new BraravioAnonymousUserException("No user logged in.");
	}

	/**
	 * Collects non-blank authority strings from a non-anonymous authentication, then adds every
	 * entry of the request attribute unchanged. The result can therefore be non-empty even when
	 * nobody is logged in. Any failure, including a bad element cast, is wrapped in
	 * BraravioException.
	 */
	@Override
	public Set<String> getCurrentUserAuthorities() {
		Set<String> authorities = new HashSet<>();
		try {
			Authentication auth = SecurityContextHolder.getContext().getAuthentication();
			if(null != auth && !(auth instanceof AnonymousAuthenticationToken)) {
				Collection<? extends GrantedAuthority> grants = auth.getAuthorities();
				for(GrantedAuthority grant:grants){
					if(StringUtils.isNotBlank(grant.getAuthority())) {
						authorities.add(grant.getAuthority());
					}
				}
			}
			// extra groups may be granted through a request attribute (none off a request thread)
			if (null != RequestContextHolder.getRequestAttributes()) {
				Object entityAccessGroup = request.getAttribute("workflowEntityAccessGroup");
				// Only a Collection value counts. Its elements are added without checking that
				// they are strings or non-blank.
				if(entityAccessGroup instanceof Collection) {
					Collection<String> group = (Collection<String>)entityAccessGroup;
					authorities.addAll(group);
				}
			}
		}catch (Exception e) {
			throw new BraravioException("Exception occured while evaluating the user authority.", e);
		}
		return authorities;
	}

	/**
	 * Starts from the logged-in user's stored groups, and because getCurrentUserInSession runs
	 * first, it throws when nobody is logged in. It then adds one group per non-blank String entry
	 * of the request attribute, matched by trimmed code and taking the first match. A failed
	 * lookup for one entry is logged, an empty one is skipped, and the remaining entries are still
	 * processed.
	 */
	@Override
	public Set<BraravioUserGroup> getCurrentUserGroups() {
		Set<BraravioUserGroup> usergroups = new HashSet<>();
		BraravioUser user = getCurrentUserInSession();
		if (null != user && !CollectionUtils.isEmpty(user.getUserGroups())) {
			usergroups.addAll(user.getUserGroups());
		}
		if (null != request) {
			Object entityAccessGroup = request.getAttribute("workflowEntityAccessGroup");
			if(entityAccessGroup instanceof Collection) {
				Collection<?> groups = (Collection<?>)entityAccessGroup;
				for (Object obj:groups) {
					if (obj instanceof String) {
						String group = (String)obj;
						if(StringUtils.isNotBlank(group)) {
							try {
								List<SearchParams> params = new ArrayList<>();
								params.add(new SearchParams("code", "equals", group.trim()));
								SearchResult<BraravioUserGroup> results = braravioDataAccessService.loadAll(params, BraravioUserGroup.class, -1, -1);
								if(null != results && !CollectionUtils.isEmpty(results.getResults())) {
									usergroups.add(results.getResults().get(0));
								}
							} catch (Exception e) {
								LOG.error("Exception occurred while searching for user group '{}'", group, e);
							}
						}
					}
				}
			}
		}
		return usergroups;
	}

	/**
	 * An empty authority set gives false before any database call. An "admingroup" authority, from
	 * the token or the request attribute, gives true before groups are loaded. Otherwise any one
	 * access entry with read set that names a current group code suffices. Example: entries A
	 * {editors, read=false} and B {editors, read=true} with the user in editors: A fails on the
	 * flag, B passes, so the result is true.
	 */
	@Override
	public boolean hasReadRights(BraravioEntitySchema entitySchema) {
		Set<String> grants = getCurrentUserAuthorities();
		if(CollectionUtils.isEmpty(grants)) {
			return false;
		}
		if(grants.contains("admingroup")) {
			return true;
		}
		Set<BraravioUserGroup> groups = getCurrentUserGroups();
		// Groups are matched by code string, not by entity identity, so a group resolved from the
		// request attribute matches a schema entry with the same code.
		if(!CollectionUtils.isEmpty(entitySchema.getAccesses()) && !CollectionUtils.isEmpty(groups)) {
			for(BraravioEntityAccess access:entitySchema.getAccesses()) {
				if(!CollectionUtils.isEmpty(access.getUserGroups())) {
					for(BraravioUserGroup usergroup:access.getUserGroups()) {
						for(BraravioUserGroup cabinUserGroup:groups) {
							if(usergroup.getCode().equals(cabinUserGroup.getCode()) && access.isRead()) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same steps as the no-argument read check, with isCreate as the required flag.
	 */
	@Override
	public boolean hasCreateRights(BraravioEntitySchema entitySchema) {
		Set<String> grants = getCurrentUserAuthorities();
		if(CollectionUtils.isEmpty(grants)) {
			return false;
		}
		if(grants.contains("admingroup")) {
			return true;
		}
		Set<BraravioUserGroup> groups = getCurrentUserGroups();
		if(!CollectionUtils.isEmpty(entitySchema.getAccesses()) && !CollectionUtils.isEmpty(groups)) {
			for(BraravioEntityAccess access:entitySchema.getAccesses()) {
				if(!CollectionUtils.isEmpty(access.getUserGroups())) {
					for(BraravioUserGroup usergroup:access.getUserGroups()) {
						for(BraravioUserGroup cabinUserGroup:groups) {
							if(usergroup.getCode().equals(cabinUserGroup.getCode()) && access.isCreate()) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same steps as the no-argument read check, with isUpdate as the required flag.
	 */
	@Override
	public boolean hasUpdateRights(BraravioEntitySchema entitySchema) {
		Set<String> grants = getCurrentUserAuthorities();
		if(CollectionUtils.isEmpty(grants)) {
			return false;
		}
		if(grants.contains("admingroup")) {
			return true;
		}
		Set<BraravioUserGroup> groups = getCurrentUserGroups();
		if(!CollectionUtils.isEmpty(entitySchema.getAccesses()) && !CollectionUtils.isEmpty(groups)) {
			for(BraravioEntityAccess access:entitySchema.getAccesses()) {
				if(!CollectionUtils.isEmpty(access.getUserGroups())) {
					for(BraravioUserGroup usergroup:access.getUserGroups()) {
						for(BraravioUserGroup cabinUserGroup:groups) {
							if(usergroup.getCode().equals(cabinUserGroup.getCode()) && access.isUpdate()) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same steps as the no-argument read check, with isDelete as the required flag.
	 */
	@Override
	public boolean hasDeleteRights(BraravioEntitySchema entitySchema) {
		Set<String> grants = getCurrentUserAuthorities();
		if(CollectionUtils.isEmpty(grants)) {
			return false;
		}
		if(grants.contains("admingroup")) {
			return true;
		}
		Set<BraravioUserGroup> groups = getCurrentUserGroups();
		if(!CollectionUtils.isEmpty(entitySchema.getAccesses()) && !CollectionUtils.isEmpty(groups)) {
			for(BraravioEntityAccess access:entitySchema.getAccesses()) {
				if(!CollectionUtils.isEmpty(access.getUserGroups())) {
					for(BraravioUserGroup usergroup:access.getUserGroups()) {
						for(BraravioUserGroup cabinUserGroup:groups) {
							if(usergroup.getCode().equals(cabinUserGroup.getCode()) && access.isDelete()) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Judges only the given user's stored groups and ignores the session, the token and the
	 * request attribute. A null user or an empty group set gives false. A group coded "admingroup"
	 * gives true even when the schema has no access entries. Otherwise an access entry with read
	 * set must name one of the user's group codes.
	 */
	@Override
	public boolean hasReadRights(BraravioEntitySchema entitySchema, BraravioUser user) {
		if(null == user) {
			return false;
		}
		Set<BraravioUserGroup> groups = user.getUserGroups();
		if(!CollectionUtils.isEmpty(groups)) {
			for(BraravioUserGroup cabinUserGroup:groups) {
				if("admingroup".equals(cabinUserGroup.getCode())) {
					return true;
				}
			}
			if(!CollectionUtils.isEmpty(entitySchema.getAccesses())) {
				for(BraravioEntityAccess access:entitySchema.getAccesses()) {
					if(!CollectionUtils.isEmpty(access.getUserGroups())) {
						for(BraravioUserGroup usergroup:access.getUserGroups()) {
							for(BraravioUserGroup cabinUserGroup:groups) {
								if(usergroup.getCode().equals(cabinUserGroup.getCode()) && access.isRead()) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same rule as the read overload with a user argument, using isCreate.
	 */
	@Override
	public boolean hasCreateRights(BraravioEntitySchema entitySchema, BraravioUser user) {
		if(null == user) {
			return false;
		}
		Set<BraravioUserGroup> groups = user.getUserGroups();
		if(!CollectionUtils.isEmpty(groups)) {
			for(BraravioUserGroup cabinUserGroup:groups) {
				if("admingroup".equals(cabinUserGroup.getCode())) {
					return true;
				}
			}
			if(!CollectionUtils.isEmpty(entitySchema.getAccesses())) {
				for(BraravioEntityAccess access:entitySchema.getAccesses()) {
					if(!CollectionUtils.isEmpty(access.getUserGroups())) {
						for(BraravioUserGroup usergroup:access.getUserGroups()) {
							for(BraravioUserGroup cabinUserGroup:groups) {
								if(usergroup.getCode().equals(cabinUserGroup.getCode()) && access.isCreate()) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same rule as the read overload with a user argument, using isUpdate.
	 */
	@Override
	public boolean hasUpdateRights(BraravioEntitySchema entitySchema, BraravioUser user) {
		if(null == user) {
			return false;
		}
		Set<BraravioUserGroup> groups = user.getUserGroups();
		if(!CollectionUtils.isEmpty(groups)) {
			for(BraravioUserGroup cabinUserGroup:groups) {
				if("admingroup".equals(cabinUserGroup.getCode())) {
					return true;
				}
			}
			if(!CollectionUtils.isEmpty(entitySchema.getAccesses())) {
				for(BraravioEntityAccess access:entitySchema.getAccesses()) {
					if(!CollectionUtils.isEmpty(access.getUserGroups())) {
						for(BraravioUserGroup usergroup:access.getUserGroups()) {
							for(BraravioUserGroup cabinUserGroup:groups) {
								if(usergroup.getCode().equals(cabinUserGroup.getCode()) && access.isUpdate()) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same rule as the read overload with a user argument, using isDelete.
	 */
	@Override
	public boolean hasDeleteRights(BraravioEntitySchema entitySchema, BraravioUser user) {
		if(null == user) {
			return false;
		}
		Set<BraravioUserGroup> groups = user.getUserGroups();
		if(!CollectionUtils.isEmpty(groups)) {
			for(BraravioUserGroup cabinUserGroup:groups) {
				if("admingroup".equals(cabinUserGroup.getCode())) {
					return true;
				}
			}
			if(!CollectionUtils.isEmpty(entitySchema.getAccesses())) {
				for(BraravioEntityAccess access:entitySchema.getAccesses()) {
					if(!CollectionUtils.isEmpty(access.getUserGroups())) {
						for(BraravioUserGroup usergroup:access.getUserGroups()) {
							for(BraravioUserGroup cabinUserGroup:groups) {
								if(usergroup.getCode().equals(cabinUserGroup.getCode()) && access.isDelete()) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * True for any non-anonymous authentication, with no database check, so a principal that
	 * getCurrentUserInSession cannot find still counts as logged in.
	 */
	@Override
	public boolean isUserLoggedIn() {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if(null != auth && !(auth instanceof AnonymousAuthenticationToken)) {
			return true;
		}
		return false;
	}

	/**
	 * Looks for "admingroup" only in the authority set, which includes request attribute entries.
	 * Stored user groups are not consulted.
	 */
	@Override
	public boolean isCurrentUserAdmin() {
		Set<String> grants = getCurrentUserAuthorities();
		if(CollectionUtils.isEmpty(grants)) {
			return false;
		}
		if(grants.contains("admingroup")) {
			return true;
		}
		return false;
	}

}
