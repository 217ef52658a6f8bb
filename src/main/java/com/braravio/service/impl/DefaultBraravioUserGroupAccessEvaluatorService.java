package com.braravio.service.impl;

import com.braravio.entity.BraravioEntityAccess;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioExport;
import com.braravio.entity.BraravioFormAction;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.entity.BraravioNavigation;
import com.braravio.entity.BraravioURLPermit;
import com.braravio.entity.BraravioUserGroup;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioUserGroupAccessEvaluatorService;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Default implementation of {@link BraravioUserGroupAccessEvaluatorService BraravioUserGroupAccessEvaluatorService} to evaluate access of various components based on their associated 
 * usergroups with current user's usergroups set.
 */
@Service("cabin4jUserGroupAccessEvaluatorService")
public class DefaultBraravioUserGroupAccessEvaluatorService implements BraravioUserGroupAccessEvaluatorService {

	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioUserGroupAccessEvaluatorService.class);

	@Autowired
	private BraravioSecurityService braravioSecurityService;

	/**
	 * Checks whether the BraravioNavigation item is accessible to current user or not.
	 *  
	 * @param navnode which should be evaluated. Cannot be null
	 * 
	 * @return true if either of usergroup of current user is associated with at least one of
	 *  the usergroups which has been associated with {@link BraravioNavigation BraravioNavigation}.
	 */
	@Override
	public boolean isBraravioNavigationAccessibleToCurrentUser(BraravioNavigation navnode) {

		// Every check reads the current authorities afresh. It denies a user with none and lets
		// "admingroup" through before the item's own groups are examined.
		final Set<String> grants = this.braravioSecurityService.getCurrentUserAuthorities();

		if(CollectionUtils.isEmpty(grants))
			return false;

		if(grants.contains("admingroup")) {
			return true;
		}

		// A navigation node without user groups is shown only to admingroup. Access needs one
		// group code found among the authorities, compared exactly as stored, without trimming.
		if(!CollectionUtils.isEmpty(navnode.getUserGroups())) {
			for(BraravioUserGroup group: navnode.getUserGroups()) {
				if(grants.contains(group.getCode())) {
					return true;
				}
			}
		}

		return false;
	}


	/**
	 * Checks whether the a single BraravioFormAttribute item is accessible to current user or not.
	 *  
	 * @param attribute which should be evaluated. Cannot be null
	 * 
	 * @return true if attribute has no assigned usergroup set, or if attribute's usergroup set is associated with usergroup
	 *  of current user. However, in some certain combination, such as if any attribute has assigned usergroup set, and current
	 *  user has different usergroup as compared to attribute's usergroup, this will return false. 
	 *  
	 *  And, if the current user has no usergroup set attached to it, this method returns false.
	 */
	@Override
	public boolean isAttributeAccessibleToCurrentUser(BraravioFormAttribute attribute) {

		final Set<String> grants = this.braravioSecurityService.getCurrentUserAuthorities();

		// current usergroup set is empty;  no access
		if(CollectionUtils.isEmpty(grants))
			return false;

		//current user belongs to admingroup; all access
		if(grants.contains("admingroup")) {
			return true;
		}

		// Default true: an attribute with no user groups is open to any user holding at least one
		// authority. Unlike navigation nodes, group codes are trimmed before the comparison.
		boolean accessible = true;

		//attribute has some usergroup assigned to it; compare with current user usergroup set
		if(!CollectionUtils.isEmpty(attribute.getUserGroups())) {

			// Once groups are set, access needs a match. Leaving the loop without one returns
			// false.
			accessible =false;
			for(BraravioUserGroup group: attribute.getUserGroups()) {

				//got mapping of usergroups! grant access
				if(grants.contains(group.getCode().trim())) {
					return true;
				}
			}
		}


		return accessible;
	}

	/**
	 * Checks whether the {@link com.braravio.entity.BraravioEntitySchema BraravioEntitySchema} is accessible to current user or not based on
	 * Usergroup assigned to with the entityschema.
	 * 
	 * @param schema which should be evaluated. Cannot be null.
	 * 
	 * @return true if the current user belongs to admingroup, or to at least one of the usergroups of the
	 * assigned {@link BraravioEntityAccess BraravioEntityAccess} entries.
	 */
	@Override
	public boolean isEntitySchemaAccessibleToCurrentUser(BraravioEntitySchema schema) {

		final Set<String> grants = this.braravioSecurityService.getCurrentUserAuthorities();

		if(CollectionUtils.isEmpty(grants))
			return false;

		//admingroup; all access
		if(grants.contains("admingroup")) {
			return true;
		}

		//no access list; no access except its admingroup
		if(!CollectionUtils.isEmpty(schema.getAccesses())) {
			for(BraravioEntityAccess access : schema.getAccesses()) {
				if(!CollectionUtils.isEmpty(access.getUserGroups())) {
					for(BraravioUserGroup group: access.getUserGroups()) {

						// got entry; grant access
						if(grants.contains(group.getCode())) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}


	/**
	 * Checks whether the a single BraravioFormAction item is accessible to current user or not.
	 *  
	 * @param action which should be evaluated. Cannot be null
	 * 
	 * @return true if action has no assigned usergroup set, or if action's usergroup set is associated with usergroup
	 *  of current user. However, in some certain combination, such as if action has assigned usergroup set, and current
	 *  user has different usergroup as compared to action's usergroup, this will return false. 
	 *  
	 *  And, if the current user has no usergroup set attached to it, this method returns false.
	 */
	@Override
	public boolean isFormActionsAccessibleToCurrentUser(BraravioFormAction action) {
		final Set<String> grants = this.braravioSecurityService.getCurrentUserAuthorities();

		// current usergroup set is empty;  no access
		if(CollectionUtils.isEmpty(grants))
			return false;

		//current user belongs to admingroup; all access
		if(grants.contains("admingroup")) {
			return true;
		}

		// Same rule as for attributes: no groups means open to any user with an authority, and set
		// groups require at least one trimmed code to match.
		boolean accessible = true;

		//action has some usergroup assigned to it; compare with current user usergroup set
		if(!CollectionUtils.isEmpty(action.getUserGroups())) {

			accessible =false;
			for(BraravioUserGroup group: action.getUserGroups()) {

				//got mapping of usergroups! grant access
				if(grants.contains(group.getCode().trim())) {
					return true;
				}
			}
		}


		return accessible;
	}


	/**
	 * Checks whether the {@link com.braravio.entity.BraravioURLPermit BraravioURLPermit} items are accessible to current user or not.
	 * 
	 * @param permit which should be evaluated. Cannot be null
	 * 
	 * @return true if one of user groups attached to {@link com.braravio.entity.BraravioURLPermit BraravioURLPermit} is same as of 
	 * current user's user groups.
	 */
	@Override
	public boolean isURLPermitAccessibleToCurrentUser(BraravioURLPermit permit) {

		final Set<String> grants = this.braravioSecurityService.getCurrentUserAuthorities();

		if(CollectionUtils.isEmpty(grants))
			return false;

		//admingroup; all access
		if(grants.contains("admingroup")) {
			return true;
		}

		//no access list; no access except its admingroup
		if(!CollectionUtils.isEmpty(permit.getUserGroups())) {
			// Codes are compared untrimmed here, unlike for attributes and actions.
			for(BraravioUserGroup group: permit.getUserGroups()) {

				// got entry; grant access
				if(grants.contains(group.getCode())) {
					return true;
				}
			}
		}

		return false;
	}


	/**
	 * Checks whether the BraravioExport entity items is accessible to current user or not.
	 * 
	 * @param entity which should be evaluated.
	 * 
	 * @return true if user groups attached to the user of {@link com.braravio.entity.BraravioExport BraravioExport} is same as of 
	 * current user's user groups.
	 */
	@Override
	public boolean isExportEntityAccessibleToCurrentUser(BraravioExport entity) {

		final Set<String> grants = this.braravioSecurityService.getCurrentUserAuthorities();

		if(CollectionUtils.isEmpty(grants))
			return false;

		//admingroup; all access
		if(grants.contains("admingroup")) {
			return true;
		}

		//no access list; no access except its admingroup
		if(null != entity && null != entity.getUser() && !CollectionUtils.isEmpty(entity.getUser().getUserGroups())) {
			for(BraravioUserGroup group: entity.getUser().getUserGroups()) {

				// got entry; grant access
				if(grants.contains(group.getCode())) {
					return true;
				}
			}
		}

		return false;
	}

}
