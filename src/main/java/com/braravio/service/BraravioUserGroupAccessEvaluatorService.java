package com.braravio.service;

import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioExport;
import com.braravio.entity.BraravioFormAction;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.entity.BraravioNavigation;
import com.braravio.entity.BraravioURLPermit;

/**
 * Access checks for the current logged-in user only. Each check passes when at least one of the
 * user's roles is among the roles attached to the given navigation node, attribute, schema, action
 * or URL permit. The export check instead fails as soon as any attribute in the export's query has
 * no roles set.
 */
public interface BraravioUserGroupAccessEvaluatorService {

	/**
	 * Check if provided navigation is accessible to read/view for current logged in user. The navigation is allowed to be viewed if atleast one of the {@linkplain BraravioUserRole} of the
	 * logged in user is in collection of the roles attached to navigation node.
	 * @param braravioNavigation
	 * @return
	 */
	public boolean isBraravioNavigationAccessibleToCurrentUser(BraravioNavigation braravioNavigation);

	/**
	 * Check if any of the {@linkplain BraravioUserRole} of the
	 * logged in user is in collection of the roles attached to the provied {@linkplain BraravioFormAttribute} .
	 * @param attribute
	 * @return
	 */
	public boolean isAttributeAccessibleToCurrentUser(final BraravioFormAttribute attribute);


	/**
	 * Check if any of the {@linkplain BraravioUserRole} of the
	 * logged in user is in collection of the roles attached to the provied {@linkplain BraravioEntitySchema} .
	 * @param entitySchema
	 * @return
	 */
	public boolean isEntitySchemaAccessibleToCurrentUser(final BraravioEntitySchema entitySchema);


	/**
	 * Check if any of the {@linkplain BraravioUserRole} of the
	 * logged in user is in collection of the roles attached to the provied {@linkplain BraravioFormAction} .
	 * @param action
	 * @return
	 */
	public boolean isFormActionsAccessibleToCurrentUser(final BraravioFormAction action);

	/**
	 * Check if the requested URL path pattern is allowed to be accessed by current logged in user.
	 * Allow if the user has a any one of the UserRoles which are contained in the roles stored with respective URLPermit for that URL path pattern.
	 * @param permit
	 * @return
	 */
	public boolean isURLPermitAccessibleToCurrentUser(BraravioURLPermit permit);

	/**
	 * Evaluates if the current user is able to export the entity set in query definition of provided export.
	 * If the export roles set is not found for any of the attribute, returns false.
	 * @param braravioExport
	 * @return
	 */
	public boolean isExportEntityAccessibleToCurrentUser(BraravioExport braravioExport);
}
