/*
 * Stores a workflow design as JSON on an entity's workflow field, compiles that JSON into
 * WorkflowData, and moves BraravioWorkflowInstance records through the compiled steps.
 * WorkflowData holds the steps, keyed by operator id, and the links, as sets of target ids per
 * source id. startWorkflow creates an instance at the step that follows START, locks each item
 * with a BraravioWorkflowItem, runs the action strategy, then notifies the step owners and writes
 * a journal. transitionWorkflowToStep moves the instance only along a link, journals the move,
 * clears the assignment and unlocks the items at END. Nothing is cached: each getWorkflowData call
 * re-parses the template's JSON, and the class holds no mutable state of its own.
 */
package com.braravio.workflow.service.impl;

import com.braravio.data.ResponseData;
import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.data.WorkflowData;
import com.braravio.data.WorkflowStepData;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.BraravioUserGroup;
import com.braravio.entity.BraravioWorkflowInstance;
import com.braravio.entity.BraravioWorkflowItem;
import com.braravio.entity.BraravioWorkflowJournal;
import com.braravio.entity.BraravioWorkflowTemplate;
import com.braravio.exception.BraravioAnonymousUserException;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.service.BraravioHelperService;
import com.braravio.service.BraravioNotificationService;
import com.braravio.service.BraravioService;
import com.braravio.service.BraravioUserGroupAccessEvaluatorService;
import com.braravio.service.BraravioUserService;
import com.braravio.utility.service.BraravioFreemakerService;
import com.braravio.workflow.service.BraravioWorkflowActionStrategy;
import com.braravio.workflow.service.BraravioWorkflowService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Registered as a Spring bean under the name given here, so any lookup by name has to use this
 * string and not one derived from the class name.
 */
@Service(value = "cabin4jWorkflowService")
public class DefaultBraravioWorkflowService implements BraravioWorkflowService 
{
	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioWorkflowService.class);
	
	/**
	 * Used in three roles: the entity field and schema attribute that hold the design JSON, and
	 * the key under which the instance is exposed to Freemarker message templates.
	 */
	private static final String WORKFLOW = "workflow";
	
	@Autowired
	private BraravioDataAccessService braravioDataAccessService;
	
	@Autowired
	private BraravioHelperService braravioHelperService;
	
	@Autowired
	private BraravioUserGroupAccessEvaluatorService braravioUserGroupAccessEvaluatorService;
	
	@Autowired
	private BraravioSecurityService braravioSecurityService;
	
	@Autowired
	private BraravioService braravioService;
	
	@Autowired
	private BraravioFreemakerService braravioFreemakerService;
	
	@Autowired
	private BraravioNotificationService braravioNotificationService;
	
	@Autowired
	private BraravioUserService braravioUserService;
	
	/**
	 * Runs the step-specific behaviour when an instance enters a step; called by both
	 * startWorkflow and transitionWorkflowToStep before they record anything else for that step.
	 */
	@Autowired
	private BraravioWorkflowActionStrategy braravioWorkflowActionStrategy;
	
	/**
	 * An item counts as in a workflow only when a locked BraravioWorkflowItem that has an instance
	 * exists for its pk and type name. Any lookup failure is logged and reported as false, so a
	 * failing query does not block a new workflow.
	 */
	@Override
	public <T> boolean workflowAlreadyExistsForItem(String itempk, BraravioEntitySchema schema) 
	{
		try
		{
			List<SearchParams> params = new ArrayList<SearchParams>();
			params.add(new SearchParams("itempk", "equals", itempk));
			params.add(new SearchParams("itemType", "equals", schema.getTypeName()));
			params.add(new SearchParams("locked", "equals", true));
			// Locked rows without an instance are left out here, unlike in
			// itemEditableByUserInWorkflow, which loads them and skips them itself.
			params.add(new SearchParams("workflowInstance", "is not null", null));
			
			// The -1, -1 arguments are passed for every search in this class that should return
			// all matches.
			SearchResult<BraravioWorkflowItem> searchResult = braravioDataAccessService.loadAll(params, BraravioWorkflowItem.class, -1, -1);
			
			if(null == searchResult || CollectionUtils.isEmpty(searchResult.getResults()))
			{
				return false;
			}
			
			return true;
		}
		catch (Exception e) 
		{
			LOG.error("Exception occurred while checking if item {} of type {} is locked by a workflow!", itempk, schema.getTypeName(), e);
			return false;
		}
	}

	/**
	 * Unlocked or unknown items are editable by anyone, so the method returns true as soon as no
	 * locked row exists. Otherwise every locked row that has an instance must be assigned to the
	 * given user; a single row that is unassigned or assigned to someone else makes the result
	 * false.
	 */
	@Override
	public <T> boolean itemEditableByUserInWorkflow(String itempk, BraravioEntitySchema schema, BraravioUser user) 
	{
		try
		{
			List<SearchParams> params = new ArrayList<SearchParams>();
			params.add(new SearchParams("itempk", "equals", itempk));
			params.add(new SearchParams("itemType", "equals", schema.getTypeName()));
			params.add(new SearchParams("locked", "equals", true));
			
			SearchResult<BraravioWorkflowItem> searchResult = braravioDataAccessService.loadAll(params, BraravioWorkflowItem.class, -1, -1);
			
			if(null == searchResult || CollectionUtils.isEmpty(searchResult.getResults()))
			{
				return true;
			}
			// The session user is looked up only when locked rows exist, so an anonymous session
			// affects only locked items. In that case the BraravioAnonymousUserException is caught
			// below and the result is false.
			if(null == user)
			{
				user = this.braravioSecurityService.getCurrentUserInSession();
			}
			for(BraravioWorkflowItem item : searchResult.getResults())
			{
				// Rows locked without an instance impose no assignee rule and are skipped.
				if(null == item.getWorkflowInstance())
				{
					continue;
				}
				//only the current assignee may edit a locked item
				if(null == item.getWorkflowInstance().getCurrentAssignment() || !user.getCode().equals(item.getWorkflowInstance().getCurrentAssignment().getCode()))
				{
					return false;
				}
			}
			
			return true;
		}
		catch(BraravioAnonymousUserException e)
		{
			LOG.warn(e.getMessage(), e);
		}
		catch (Exception e) 
		{
			// The user may still be null here if the session lookup itself failed, hence the guard
			// in the log arguments.
			LOG.error("Exception occurred while checking if item {} of type {} is locked by a workflow and modifiable by user {}!", itempk, schema.getTypeName(), (null != user ? user.getCode(): ""), e);
		}
		
		return false;
	}
	
	/**
	 * Returns the raw design JSON stored on the entity. The caller needs read rights on the schema
	 * and access to its workflow attribute. A null field gives an empty string instead of null,
	 * and the value is cast to String, so the field must hold text.
	 */
	@Override
	public String getWorkflowDesign(String type, String pk) 
	{
		if(StringUtils.isBlank(type))
		{
			throw new BraravioException("Entity type not specified!");
		}
		
		if(StringUtils.isBlank(pk))
		{
			throw new BraravioException("Primary key not specified!");
		}
		
		BraravioEntitySchema schema = this.braravioHelperService.entitySchema(type.trim());
		
		if(!this.braravioSecurityService.hasReadRights(schema))
		{
			throw new BraravioException("Permission Denied!");
		}
		
		if(!this.braravioUserGroupAccessEvaluatorService.isAttributeAccessibleToCurrentUser(this.braravioHelperService.getAttribute(schema, WORKFLOW)))
		{
			throw new BraravioException("Permission Denied!");
		}
		
		Class _class = this.braravioHelperService.getClass(schema.getTypeName());
		
		Object instance = this.braravioService.loadInstance(pk, _class);
		
		Object workflow = this.braravioHelperService.getFieldValue(WORKFLOW, instance, _class);
		
		if(null != workflow)
		{
			return (String) workflow;
		}
		else
		{
			return StringUtils.EMPTY;
		}
	}

	/**
	 * Writes the workflow entry of data.getFields() into the entity's workflow field and saves the
	 * entity. The JSON is not compiled or checked here; a broken design surfaces only when
	 * getWorkflowData later compiles it.
	 */
	@Override
	public void updateWorkflowDesign(String type, String pk, ResponseData data) 
	{
		if(StringUtils.isBlank(type))
		{
			throw new BraravioException("Entity type not specified!");
		}
		
		if(StringUtils.isBlank(pk))
		{
			throw new BraravioException("Primary key not specified!");
		}
		
		// A request is rejected when data is null, the map is empty, or the workflow key is
		// absent; a key that is present with a null value passes.
		if(null == data || CollectionUtils.isEmpty(data.getFields()) || !data.getFields().containsKey(WORKFLOW))
		{
			throw new BraravioException("Workflow Design Missing!");
		}
		
		BraravioEntitySchema schema = this.braravioHelperService.entitySchema(type.trim());
		
		if(!this.braravioUserGroupAccessEvaluatorService.isAttributeAccessibleToCurrentUser(this.braravioHelperService.getAttribute(schema, WORKFLOW)))
		{
			throw new BraravioException("Permission Denied!");
		}
		
		Class _class = this.braravioHelperService.getClass(schema.getTypeName());
		
		Object instance = this.braravioService.loadInstance(pk, _class);
		
		this.braravioHelperService.setFieldValue(this.braravioHelperService.getDeclaredField(WORKFLOW, _class), instance, data.getFields().get(WORKFLOW));
		
		this.braravioService.update(instance);
	}
	
	/**
	 * Loads the instance by numeric pk, compiles its template's design and returns the
	 * entityaccessgroups of the instance's step. The result is null when the design gave that step
	 * no access groups, because compileWorkflowDesign stores null for a blank value.
	 */
	@Override
	public List<String> getAccessGroupsForCurrentStep(Long pk) 
	{
		if(null == pk)
		{
			throw new BraravioException("Workflow Instance PK cannot be blank!");
		}
		
		try
		{
			List<SearchParams> params = new ArrayList<SearchParams>();
			params.add(new SearchParams("pk", "equals", pk));
			
			SearchResult<BraravioWorkflowInstance> searchResult = braravioDataAccessService.loadAll(params, BraravioWorkflowInstance.class, -1, -1);
			
			if(null == searchResult || CollectionUtils.isEmpty(searchResult.getResults()))
			{
				throw new BraravioException("No workflow instance with pk '" + pk + "' found in database.");
			}
			
			BraravioWorkflowInstance instance = searchResult.getResults().get(0);
			
			if(null == instance.getTemplate())
			{
				throw new BraravioException("No workflow template defined for workflow instance with pk '" + pk + "'.");
			}
			
			String code = instance.getTemplate().getCode(); //we know template is not going to be null
			
			String step = instance.getStep();
			
			if(StringUtils.isBlank(step))
			{
				throw new BraravioException("No step defined for workflow instance with pk '" + pk + "'.");
			}
			
			// getWorkflowData fetches the template again by code and compiles it; it also throws
			// if the design lacks START, END, steps or links.
			WorkflowData workflowData = this.getWorkflowData(instance.getTemplate().getCode());
			
			if(null == workflowData)
			{
				throw new BraravioException("No workflow found with code '" + code + "'");
			}
			
			// Steps are keyed by trimmed operator ids, so the stored step is trimmed before the
			// lookup.
			WorkflowStepData stepData = workflowData.getSteps().get(step.trim());
			
			if(null == stepData)
			{
				throw new BraravioException("No definition for step '" + step.trim() + "' defined in workflow found with code '" + code + "'");
			}
			
			return stepData.getEntityaccessgroups();
		}
		catch(BraravioException e)
		{
			// Exceptions raised above with specific messages are rethrown unchanged; only
			// unexpected ones are logged and wrapped.
			throw e;
		}
		catch (Exception e)
		{
			LOG.error("Exception occurred while searching for workflow instance with pk '{}'", pk, e);
			throw new BraravioException("Exception occurred while searching for workflow instance with pk " + pk);
		}
	}
	
	/**
	 * True when any owner group code of the template equals one of the session user's authority
	 * strings exactly. A null template, a template without owners, or a user without authorities
	 * gives false.
	 */
	@Override
	public boolean isCurrentUserTemplateOwner(BraravioWorkflowTemplate template) 
	{
		if(null != template)
		{
			Set<String> grants = this.braravioSecurityService.getCurrentUserAuthorities();
			
			if(null != template && !CollectionUtils.isEmpty(template.getOwners()) && !CollectionUtils.isEmpty(grants))
			{
				for(BraravioUserGroup usergroup : template.getOwners())
				{
					for(String grant : grants)
					{
						if(usergroup.getCode().equals(grant))
						{
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Turns design JSON into WorkflowData. Each key under operators becomes a step, and each entry
	 * under links adds its toOperator to the set of its fromOperator. Every step except END must
	 * name at least one user or group and at least one step owner or owner group, or a
	 * BraravioException names the step. List values are comma-separated strings.
	 */
	@Override
	public WorkflowData compileWorkflowDesign(String workflow, String json) 
	{
		if(StringUtils.isBlank(workflow))
		{
			throw new BraravioException("Workflow code is required!");
		}
		
		if(StringUtils.isBlank(json))
		{
			throw new BraravioException("Workflow design json cannot be blank!");
		}
		
		try
		{
			// Invalid JSON makes the constructor throw, and the generic catch below wraps that in
			// a BraravioException.
			JSONObject obj = new JSONObject(json.trim());
			
			WorkflowData data = new WorkflowData();
			data.setCode(workflow.trim());
			
			Map<String, WorkflowStepData> steps = new HashMap<String, WorkflowStepData>();
			Map<String, Set<String>> links = new HashMap<String, Set<String>>();
			
			data.setSteps(steps);
			data.setLinks(links);
			
			// A design without operators or links still compiles to empty maps; the emptiness
			// checks live in getWorkflowData.
			if(obj.has("operators"))
			{
				JSONObject operators = obj.getJSONObject("operators");
				
				// Blank operator ids are skipped. Because ids are trimmed before use, two ids that
				// differ only in surrounding spaces share one entry, and the later one replaces
				// the earlier.
				for(String operator : operators.keySet())
				{
					if(StringUtils.isNotBlank(operator))
					{
						operator = operator.trim();
						
						WorkflowStepData stepData = new WorkflowStepData();
						stepData.setStep(operator);
						
						steps.put(operator, stepData);
						
						// The lookup uses the trimmed id, so an operator whose raw key has spaces
						// around it would not be found under the trimmed name.
						JSONObject step = operators.getJSONObject(operator);
						
						// An operator without properties keeps only its step id. Its title, button
						// fields and priority stay unset, so its buttonpriority is null rather
						// than 0, which puts it last in getNextSteps.
						if(step.has("properties"))
						{
							JSONObject properties = step.getJSONObject("properties");
							
							if(properties.has("title") && !StringUtils.isBlank(properties.getString("title")))
							{
								stepData.setTitle(properties.getString("title").trim());
							}
							else
							{
								stepData.setTitle(operator);
							}
							
							if(properties.has("action") && !StringUtils.isBlank(properties.getString("action")))
							{
								stepData.setAction(properties.getString("action").trim());
							}
							else
							{
								stepData.setAction(null);
							}
							
							if(properties.has("entityaccessgroups") && !StringUtils.isBlank(properties.getString("entityaccessgroups")))
							{
								// Only the whole string is trimmed, not each part: " g1, g2 "
								// becomes ["g1", " g2"]. Comparisons that should ignore this must
								// trim, as hasAssignmentRights does for owner groups.
								stepData.setEntityaccessgroups(Arrays.asList(properties.getString("entityaccessgroups").trim().split(",")));
							}
							else
							{
								stepData.setEntityaccessgroups(null);
							}
							
							// END is the only step exempt from the user and owner requirements.
							// START is checked like any other step, and END has all four lists
							// cleared.
							if(!"END".equals(operator))
							{
								// Users and groups are alternatives: a step with only groups, or
								// only users, passes this check.
								if((!properties.has("users") || StringUtils.isBlank(properties.getString("users"))) && (!properties.has("groups") || StringUtils.isBlank(properties.getString("groups"))))
								{
									throw new BraravioException("Please provide at least one user or user group for step '" + operator + "'");
								}
								
								if(properties.has("users") && StringUtils.isNotBlank(properties.getString("users")))
								{
									stepData.setUsers(Arrays.asList(properties.getString("users").trim().split(",")));
								}
								else
								{
									stepData.setUsers(null);
								}
								
								if(properties.has("groups") && StringUtils.isNotBlank(properties.getString("groups")))
								{
									stepData.setGroups(Arrays.asList(properties.getString("groups").trim().split(",")));
								}
								else
								{
									stepData.setGroups(null);
								}
								
								// Owners follow the same rule: named step owners or step owner
								// groups, at least one of the two.
								if((!properties.has("stepowners") || StringUtils.isBlank(properties.getString("stepowners"))) && (!properties.has("stepownergroups") || StringUtils.isBlank(properties.getString("stepownergroups"))))
								{
									throw new BraravioException("Please provide at least one step owner or step owner group for step '" + operator + "'");
								}
								
								if(properties.has("stepowners") && StringUtils.isNotBlank(properties.getString("stepowners")))
								{
									stepData.setStepowners(Arrays.asList(properties.getString("stepowners").trim().split(","))); 
								}
								else
								{
									stepData.setStepowners(null);
								}
								
								if(properties.has("stepownergroups") && StringUtils.isNotBlank(properties.getString("stepownergroups")))
								{
									stepData.setStepownergroups(Arrays.asList(properties.getString("stepownergroups").trim().split(",")));
								}
								else
								{
									stepData.setStepownergroups(null);
								}
							}
							else
							{
								stepData.setUsers(null);
								stepData.setGroups(null);
								stepData.setStepowners(null);
								stepData.setStepownergroups(null);
							}
							
							// Without a button name, the title is used, and the title itself falls
							// back to the operator id.
							if(properties.has("buttonname") && StringUtils.isNotBlank(properties.getString("buttonname")))
							{
								stepData.setButtonname(properties.getString("buttonname").trim());
							}
							else
							{
								stepData.setButtonname(stepData.getTitle());
							}
							
							if(properties.has("buttoncss") && StringUtils.isNotBlank(properties.getString("buttoncss")))
							{
								stepData.setButtoncss(properties.getString("buttoncss").trim());
							}
							else
							{
								stepData.setButtoncss(null);
							}
							
							// The priority must parse as an integer once trimmed; "3" gives 3,
							// while "high" raises NumberFormatException, which ends in the generic
							// catch as a BraravioException. An absent or blank value gives 0.
							if(properties.has("buttonpriority") && StringUtils.isNotBlank(properties.getString("buttonpriority")))
							{
								stepData.setButtonpriority(Integer.valueOf(properties.getString("buttonpriority").trim()));
							}
							else
							{
								stepData.setButtonpriority(0);
							}
							
							if(properties.has("transitionmessage") && StringUtils.isNotBlank(properties.getString("transitionmessage")))
							{
								stepData.setTransitionMessage(properties.getString("transitionmessage").trim());
							}
							else
							{
								stepData.setTransitionMessage(null);
							}
						}
					}
				}
			}
			
			// Links whose from or to operator is missing or blank are dropped silently, and
			// endpoints are not checked against the compiled steps here.
			if(obj.has("links"))
			{
				JSONObject _links = obj.getJSONObject("links");
				
				for(String key : _links.keySet())
				{
					JSONObject link = _links.getJSONObject(key);
					
					if(link.has("fromOperator") && StringUtils.isNotBlank(link.getString("fromOperator")))
					{
						String from = link.getString("fromOperator").trim();
						
						if(link.has("toOperator") && StringUtils.isNotBlank(link.getString("toOperator")))
						{
							String to = link.getString("toOperator").trim();
							
							// Targets are kept in a HashSet, so two links with the same pair count
							// once and the targets of a step have no defined order.
							if(links.containsKey(from))
							{
								links.get(from).add(to);
							}
							else
							{
								Set<String> next = new HashSet<String>();
								next.add(to);
								links.put(from, next);
							}
						}
					}
				}
			}
			
			return data;
		}
		catch(BraravioException ce)
		{
			// Validation messages are logged and passed on unchanged so callers see which step
			// failed.
			LOG.error(ce.getMessage(), ce);
			throw ce;
		}
		catch (Exception e) 
		{
			LOG.error("Exception occurred while compiling Workflow Design for workflow '{}'", workflow, e);
			throw new BraravioException(e);
		}
	}
	
	/**
	 * Returns the first template whose code equals the trimmed code. A blank code, no match, or a
	 * lookup error all give null, so callers cannot tell these cases apart.
	 */
	@Override
	public BraravioWorkflowTemplate getBraravioWorkflowTemplateForCode(String code) 
	{
		if(StringUtils.isNotBlank(code))
		{
			try
			{
				List<SearchParams> params = new ArrayList<SearchParams>();
				params.add(new SearchParams("code", "equals", code.trim()));
				
				SearchResult<BraravioWorkflowTemplate> searchResult = braravioDataAccessService.loadAll(params, BraravioWorkflowTemplate.class, -1, -1);
				
				if(null == searchResult || CollectionUtils.isEmpty(searchResult.getResults()))
				{
					return null;
				}
				
				return searchResult.getResults().get(0);
			}
			catch (Exception e)
			{
				LOG.error("Exception occurred while searching for workflow template with code '{}'", code, e);
				return null;
			}
		}

		return null;
	}

	/**
	 * Returns the instance with the given numeric pk, or null. A pk that is not a number, such as
	 * "abc", makes Long.valueOf throw, and the catch turns that into null as well.
	 */
	@Override
	public BraravioWorkflowInstance getBraravioWorkflowInstanceForPK(String pk) 
	{
		if(StringUtils.isNotBlank(pk))
		{
			try
			{
				List<SearchParams> params = new ArrayList<SearchParams>();
				params.add(new SearchParams("pk", "equals", Long.valueOf(pk.trim())));
				
				SearchResult<BraravioWorkflowInstance> searchResult = braravioDataAccessService.loadAll(params, BraravioWorkflowInstance.class, -1, -1);
				
				if(null == searchResult || CollectionUtils.isEmpty(searchResult.getResults()))
				{
					return null;
				}
				
				return searchResult.getResults().get(0);
			}
			catch (Exception e)
			{
				LOG.error("Exception occurred while searching for workflow instance with pk '{}'", pk, e);
				return null;
			}
		}

		return null;
	}
	
	/**
	 * An unknown code gives a null template, which the overload below rejects with its "cannot be
	 * null" message.
	 */
	@Override
	public WorkflowData getWorkflowData(String code)
	{
		if(StringUtils.isBlank(code))
		{
			throw new BraravioException("Workflow code cannot be blank!");
		}
		
		return this.getWorkflowData(getBraravioWorkflowTemplateForCode(code));
	}
	
	/**
	 * Compiles the template's stored design and requires at least one step, one link, and steps
	 * named exactly START and END.
	 */
	@Override
	public WorkflowData getWorkflowData(BraravioWorkflowTemplate template) 
	{
		if(null == template)
		{
			throw new BraravioException("Workflow template cannot be null!");
		}
		
		if(StringUtils.isBlank(template.getWorkflow()))
		{
			throw new BraravioException("No workflow design available for workflow with code: " + template.getCode());
		}
		
		// The checks inside this try throw BraravioException, and the catch below wraps those too,
		// so callers see the generic compile message with the specific one as the cause.
		try
		{
			WorkflowData data = this.compileWorkflowDesign(template.getCode(), template.getWorkflow());
			
			if(CollectionUtils.isEmpty(data.getSteps()))
			{
				throw new BraravioException("No steps defined in workflow '" + template.getCode() + "'");
			}
			if(CollectionUtils.isEmpty(data.getLinks()))
			{
				throw new BraravioException("No links defined in workflow '" + template.getCode() + "'");
			}
			if(!data.getSteps().containsKey("START"))
			{
				throw new BraravioException("No START step defined in workflow '" + template.getCode() + "'");
			}
			if(!data.getSteps().containsKey("END"))
			{
				throw new BraravioException("No END step defined in workflow '" + template.getCode() + "'");
			}
			
			return data;
		}
		catch (Exception e)
		{
			LOG.error("Exception occurred while compiling workflow design for '{}'.", template.getCode(), e);
			throw new BraravioException("Exception occurred while compiling workflow design for '" + template.getCode() + "'.", e);
		}
	}

	/**
	 * items maps each entity object to its type name. The instance is saved first so that each
	 * BraravioWorkflowItem can reference it. Each item is then saved as locked, and the action
	 * strategy runs for the step after START. Notification and journal failures are only logged
	 * and do not undo a started workflow.
	 */
	@Override
	public void startWorkflow(String workflow, Map<Object, String> items, BraravioUser currentUser) 
	{
		if(StringUtils.isBlank(workflow))
		{
			throw new BraravioException("Workflow code cannot be blank!");
		}
		
		// Entries with a null key or blank type are dropped in the loop below, so a map holding
		// only such entries still creates an instance with no items.
		if(CollectionUtils.isEmpty(items))
		{
			throw new BraravioException("No items assigned to workflow '" + workflow + "'.");
		}
		
		try
		{
			BraravioWorkflowTemplate template = this.getBraravioWorkflowTemplateForCode(workflow);
			
			if(null == template)
			{
				throw new BraravioException("No workflow template found for '" + workflow + "'");
			}
			
			WorkflowData data = this.getWorkflowData(template);
			
			WorkflowStepData startstep = data.getSteps().get("START");
			
			if(null == startstep)
			{
				throw new BraravioException("Definition for step 'START' missing from workflow '" + workflow + "'");
			}
			
			// Only one successor of START is used, taken from the set's iterator. With several
			// links out of START, which one is taken follows HashSet order.
			Set<String> nextStep = data.getLinks().get(startstep.getStep());
			
			if(CollectionUtils.isEmpty(nextStep))
			{
				throw new BraravioException("No next step defined after 'START' in workflow '" + workflow + "'");
			}
			
			// The instance starts at this successor, not at START itself, and this step's owners
			// and transition message drive the notifications below.
			WorkflowStepData startstepdata = data.getSteps().get(nextStep.iterator().next());
			
			Map<Object, BraravioEntitySchema> itemsmap = new HashMap<Object, BraravioEntitySchema>();
			
			for(Object item : items.keySet())
			{
				if(null != item && StringUtils.isNotBlank(items.get(item)))
				{
					BraravioEntitySchema schema = this.braravioHelperService.entitySchema(items.get(item));
					itemsmap.put(item, schema);
				}
			}
			
			BraravioWorkflowInstance instance = new BraravioWorkflowInstance();
			instance.setTemplate(template);
			instance.setCurrentstep(startstepdata.getStep());
			// Saved before the items so that each item can point to a persisted instance; on
			// failure the finally block removes it again.
			this.braravioDataAccessService.save(instance, null);
			
			// Set only by the two catch blocks, so the finally block rolls back only when creating
			// the items or the action failed, not on success.
			boolean exception = false;
			List<BraravioWorkflowItem> itemlist = new ArrayList<BraravioWorkflowItem>();
			
			try
			{
				//now update the items
				for(Object item : itemsmap.keySet())
				{
					BraravioEntitySchema schema = itemsmap.get(item);
					
					Class _class = this.braravioHelperService.getClass(schema.getTypeName());
					
					// Items whose primary key is null are skipped without an error and get no
					// workflow item.
					Object pk = this.braravioHelperService.getFieldValue(schema.getPrimaryKey(), item, _class);
					
					if(null != pk)
					{
						// If one item already has a workflow, the throw triggers the rollback, so
						// none of the items, including those saved before it, stay locked.
						if(this.workflowAlreadyExistsForItem(pk.toString(), schema))
						{
							throw new BraravioException("A workflow is already in progress for this item!");
						}
						
						BraravioWorkflowItem workflowItem = new BraravioWorkflowItem();
						workflowItem.setItempk(pk.toString());
						workflowItem.setItemType(schema.getTypeName());
						workflowItem.setTypeName(schema.getAlias());
						workflowItem.setLocked(true);
						workflowItem.setWorkflowInstance(instance);
						
						this.braravioDataAccessService.save(workflowItem, null);
						itemlist.add(workflowItem);
					}
				}
				
				instance.setItems(itemlist);
				// The items are attached before the strategy runs so it can see them. If it
				// throws, the rollback below removes all saved items and the instance.
				braravioWorkflowActionStrategy.execute(instance, startstepdata);
			}
			catch (BraravioException e) 
			{
				exception = true;
				throw e;
			}
			catch (Exception e)
			{
				exception = true;
				LOG.error("Exception occurred while creating workflow items for workflow '{}'", workflow, e);
				throw new BraravioException("Exception occurred while creating workflow items for workflow '" + workflow + "'", e);
			}
			finally
			{
				// Removal errors are only logged, so a failed rollback can leave some rows behind
				// while the original exception still propagates.
				if(exception)
				{
					//delete items and workflow instance
					LOG.info("Deleting all the Workflow Items and Workflow Instance as critical errors are present and workflow could not be started.");
					
					for(BraravioWorkflowItem braravioWorkflowItem : itemlist)
					{
						try 
						{
							this.braravioDataAccessService.remove(braravioWorkflowItem, null);
						}
						catch(Exception e)
						{
							LOG.warn("Exception occurred while deleting BraravioWorkflowItem with pk'{}'.", braravioWorkflowItem.getPk(), e);
						}
					}
					
					try
					{
						this.braravioDataAccessService.remove(instance, null);
					}
					catch(Exception e)
					{
						LOG.warn("Exception occurred while deleting BraravioWorkflowInstance with pk'{}'.", instance.getPk(), e);
					}
				}
			}
			
			/*
			 * create notification
			 */
			try
			{
				String messagetemplate = StringUtils.isNotBlank(startstepdata.getTransitionMessage()) ? startstepdata.getTransitionMessage() : StringUtils.EMPTY;
				
				if(StringUtils.isNotBlank(messagetemplate))
				{
					// The message is rendered once, with the instance under the key workflow, and
					// the same text goes to every recipient.
					String message = this.braravioFreemakerService.processTemplateFromString(Collections.singletonMap(WORKFLOW, instance), messagetemplate);
					
					// Recipients are keyed by user code, so a user named directly and also found
					// through an owner group gets one notification.
					Map<String, BraravioUser> notificationusers = new HashMap<String, BraravioUser>();
					
					List<String> users = startstepdata.getStepowners();
					
					if(!CollectionUtils.isEmpty(users))
					{
						for(String user : users)
						{
							if(StringUtils.isNotBlank(user))
							{
								try 
								{
									// The map key is the trimmed code, but the lookup passes the
									// code untrimmed; a failed lookup skips only that user.
									notificationusers.put(user.trim(), this.braravioUserService.getUser(user));
								}
								catch (Exception e) 
								{
									LOG.error("Exception occurred while searching for user with code '{}'", user, e);
								}
							}
						}
					}
					
					List<String> groups = startstepdata.getStepownergroups();
					
					if(!CollectionUtils.isEmpty(groups))
					{
						for(String group : groups)
						{
							if(StringUtils.isNotBlank(group))
							{
								try 
								{
									for(BraravioUser user : this.braravioUserService.getUsersOfUserGroup(group))
									{
										if(null != user)
										{
											notificationusers.put(user.getCode(), user);
										}
									}
								}
								catch (Exception e) 
								{
									LOG.error("Exception occurred while searching for users of user group with code '{}'", group, e);
								}
							}
						}
					}
					
					for(String key : notificationusers.keySet())
					{
						try
						{
							this.braravioNotificationService.createNotification(notificationusers.get(key), message);
						}
						catch(Exception e)
						{
							LOG.error("Exception occurred while creating notification for user '{}' for workflow '{}' with instance with pk '{}'.", key, workflow, instance.getPk(), e);
						}
					}
				}
			}
			catch(Exception e)
			{
				LOG.error("Exception occurred while creating notification for workflow '{}' with instance with pk '{}'.", workflow, instance.getPk(), e);
			}
			
			/*
			 * Create journal
			 */
			try
			{
				// A new instance has no journals, so a fresh list is set; the journal is saved
				// before it is attached and the instance is updated.
				List<BraravioWorkflowJournal> journals = new ArrayList<BraravioWorkflowJournal>();
				
				BraravioWorkflowJournal journal = new BraravioWorkflowJournal();
				
				if(null == currentUser)
				{
					journal.setSubject("Workflow started.");
				}
				else
				{
					journal.setSubject("Workflow started by " + currentUser.getCode() + ".");
				}
				
				this.braravioDataAccessService.save(journal, null);
				journals.add(journal);
				
				instance.setJournals(journals);
				this.braravioDataAccessService.update(instance, null);
			}
			catch(Exception e)
			{
				LOG.error("Exception occurred while creating journal for workflow '{}' with instance with pk '{}'.", workflow, instance.getPk(), e);
			}
		}
		catch(BraravioException e)
		{
			// Reached also by exceptions rethrown from the inner catch, so the same error can be
			// logged twice.
			LOG.error(e.getMessage(), e);
			throw e;
		}
		catch(Exception e)
		{
			LOG.error("Exception occurred while starting workflow '{}'.", workflow, e);
			throw new BraravioException("Exception occurred while starting workflow '" + workflow + "'.", e);
		}
	}
	
	/**
	 * Only the user currently assigned may move the instance, and only to a step linked from the
	 * current one. The action strategy runs first; then comment and status journals are saved, the
	 * step changes, the assignment and comment are cleared and the instance is updated. At END the
	 * items are unlocked; for other steps the new step's owners are notified.
	 */
	@Override
	public void transitionWorkflowToStep(String instancePK, String nextStep) 
	{
		if(null == instancePK)
		{
			throw new BraravioException("Instance PK cannot be null!");
		}

		BraravioWorkflowInstance instance = this.getBraravioWorkflowInstanceForPK(instancePK);
		
		if(null == instance)
		{
			throw new BraravioException("Instance cannot be null!");
		}
		
		// The assignment check comes before the nextStep check, so an unassigned instance is
		// rejected even when no step is given.
		if(null == instance.getCurrentAssignment())
		{
			throw new BraravioException("Workflow is not assigned to anyone. Please assign to a user before proceeding.");
		}

		BraravioUser assignment = instance.getCurrentAssignment();
		
		// An anonymous session makes this lookup throw before any state is read or changed.
		BraravioUser currentUser = this.braravioSecurityService.getCurrentUserInSession();
		
		//only current assignee can update the current workflow 
		if(!assignment.getCode().equals(currentUser.getCode()))
		{
			throw new BraravioException("Only current assignee of the workflow can update the workflow. Invalid operation performed by " + currentUser.getCode() + ".");
		}
		
		if(StringUtils.isBlank(nextStep))
		{
			throw new BraravioException("Next step is required!");
		}
		
		if(null == instance.getTemplate())
		{
			throw new BraravioException("No workflow template assigned to the workflow!");
		}
		
		WorkflowData data = this.getWorkflowData(instance.getTemplate());
		
		WorkflowStepData currentstepdata = data.getSteps().get(instance.getCurrentstep());
		
		if(null == currentstepdata)
		{
			throw new BraravioException("Definition for step '" + instance.getCurrentstep() + "' missing from workflow '" + instance.getWorkflow() + "'");
		}

		WorkflowStepData stepdata = data.getSteps().get(nextStep.trim());
		
		if(null == stepdata)
		{
			throw new BraravioException("Definition for step '" + nextStep + "' missing from workflow '" + instance.getWorkflow() + "'");
		}
		
		// A missing link entry counts as an empty set. With links START→A and A→{B, END}, an
		// instance at A may move to B or END but not back to START.
		if(!data.getLinks().getOrDefault(currentstepdata.getStep(), Collections.emptySet()).contains(stepdata.getStep()))
		{
			throw new BraravioException("Step '" + nextStep + "' is not the next step of '" + instance.getCurrentstep() + "'");
		}
		
		// If the strategy throws, no journal is written and this method does not update the
		// instance.
		this.braravioWorkflowActionStrategy.execute(instance, stepdata);
		
		/*
		 * Generate comment and journal
		 */
		BraravioWorkflowJournal comment = null;
		
		// The comment is read from the instance, so it must be set on the instance before this
		// call; it is cleared at the update below.
		if(StringUtils.isNotBlank(instance.getComment()))
		{
			try
			{
				comment = new BraravioWorkflowJournal();
				comment.setSubject(assignment.getCode() + " added a comment.");
				comment.setDescription(instance.getComment());
				
				this.braravioDataAccessService.save(comment, null);			
			}
			catch(Exception e)
			{
				LOG.error("Exception occurred while creating journal for comment for workflow '{}' with instance with pk '{}' while transitioning from step '{}' to step '{}'.", instance.getWorkflow(), instance.getPk(), currentstepdata.getStep(), stepdata.getStep(), e);
			}
		}

		// Journal save failures are only logged; a null or unsaved journal is left out of the list
		// below.
		BraravioWorkflowJournal journal = null;
		
		try
		{
			journal = new BraravioWorkflowJournal();
			journal.setSubject(assignment.getCode() + " updated the status to " + stepdata.getStep() + ".");

			this.braravioDataAccessService.save(journal, null);
		}
		catch(Exception e)
		{
			LOG.error("Exception occurred while creating journal for workflow '{}' with instance with pk '{}' while transitioning from step '{}' to step '{}'.", instance.getWorkflow(), instance.getPk(), currentstepdata.getStep(), stepdata.getStep(), e);
		}
		
		// As in startWorkflow, set only in the catch, so the finally block deletes the new
		// journals only when the update or unlock failed.
		boolean exception = false;
		
		try
		{
			instance.setComment(null);
			instance.setCurrentstep(nextStep.trim());
			// Clearing the assignment means someone must assign the next step, through
			// assignWorkflowToUser, before the next transition, because the guard at the top
			// requires an assignee.
			instance.setCurrentAssignment(null);

			// A new list is built from the old journals plus the new ones instead of adding to the
			// instance's own list.
			List<BraravioWorkflowJournal> journals = new ArrayList<BraravioWorkflowJournal>();
			
			if(!CollectionUtils.isEmpty(instance.getJournals()))
			{
				journals.addAll(instance.getJournals());
			}
			
			if(null != comment) {
				journals.add(comment);
			}

			if(null != journal) {
				journals.add(journal);
			}

			instance.setJournals(journals);
			
			this.braravioDataAccessService.update(instance, null);
			
			// Items are unlocked only on entering END; the instance itself is kept, with END as
			// its current step.
			if("END".equals(stepdata.getStep()) && !CollectionUtils.isEmpty(instance.getItems()))
			{
				//now unlock the items
				for(BraravioWorkflowItem item : instance.getItems())
				{
					try
					{
						item.setLocked(false);
						this.braravioDataAccessService.update(item, null);
					}
					catch (Exception e) 
					{
						LOG.error("Exception occurred while unlocking the workflow item with pk '{}'", item.getPk(), e);
						// A failure on any one item aborts the loop, so later items stay locked,
						// and the catch below turns it into a transition error.
						throw new BraravioException("Exception occurred while unlocking the workflow item with pk '" + item.getPk() + "'", e);
					}
				}
			}			
		}
		catch(Exception e)
		{
			exception = true;
			LOG.error("Exception occurred while transitioning instance with pk '{}' from step '{}' to step '{}'", instance.getPk(), currentstepdata.getStep(), stepdata.getStep(), e);
			throw new BraravioException("Exception occurred while transitioning from step '" + currentstepdata.getStep() +"' to step '" + stepdata.getStep() + "'", e);
		}
		finally
		{
			if(exception)
			{
				//delete journals
				if(null != comment)
				{
					try 
					{
						this.braravioDataAccessService.remove(comment, null);
					}
					catch (Exception e) 
					{
						LOG.error("Exception occurred while deleting journal with pk '{}' generated for workflow instance with pk '{}'.", comment.getPk(), instance.getPk(), e);
					}
				}
				if(null != journal)
				{
					try 
					{
						this.braravioDataAccessService.remove(journal, null);
					}
					catch (Exception e) 
					{
						LOG.error("Exception occurred while deleting journal with pk '{}' generated for workflow instance with pk '{}'.", journal.getPk(), instance.getPk(), e);
					}
				}
			}
		}
		
		/*
		 * create notification
		 */
		
		if(!"END".equals(stepdata.getStep()))
		{
			// Transitions into END send no notification; otherwise the steps match startWorkflow:
			// render the transition message once, collect owners by code and notify each, logging
			// failures.
			try
			{
				String messagetemplate = StringUtils.isNotBlank(stepdata.getTransitionMessage()) ? stepdata.getTransitionMessage() : StringUtils.EMPTY;
				
				if(StringUtils.isNotBlank(messagetemplate))
				{
					String message = this.braravioFreemakerService.processTemplateFromString(Collections.singletonMap(WORKFLOW, instance), messagetemplate);
					
					Map<String, BraravioUser> notificationusers = new HashMap<String, BraravioUser>();
					
					List<String> users = stepdata.getStepowners();
					
					if(!CollectionUtils.isEmpty(users))
					{
						for(String user : users)
						{
							if(StringUtils.isNotBlank(user))
							{
								try 
								{
									notificationusers.put(user.trim(), this.braravioUserService.getUser(user));
								}
								catch (Exception e) 
								{
									LOG.error("Exception occurred while searching for user with code '{}'", user, e);
								}
							}
						}
					}
					
					List<String> groups = stepdata.getStepownergroups();
					
					if(!CollectionUtils.isEmpty(groups))
					{
						for(String group : groups)
						{
							if(StringUtils.isNotBlank(group))
							{
								try 
								{
									for(BraravioUser user : this.braravioUserService.getUsersOfUserGroup(group))
									{
										if(null != user)
										{
											notificationusers.put(user.getCode(), user);
										}
									}
								}
								catch (Exception e) 
								{
									LOG.error("Exception occurred while searching for user group with code '{}'", group, e);
								}
							}
						}
					}
					
					for(String key : notificationusers.keySet())
					{
						try
						{
							this.braravioNotificationService.createNotification(notificationusers.get(key), message);
						}
						catch(Exception e)
						{
							LOG.error("Exception occurred while creating notification for user '{}' for workflow '{}' with instance with pk '{}' while transitioning from step '{}' to step '{}'.", key, instance.getWorkflow(), instance.getPk(), currentstepdata.getStep(), stepdata.getStep(), e);
						}
					}
				}
			}
			catch(Exception e)
			{
				LOG.error("Exception occurred while creating notification for workflow '{}' with instance with pk '{}' while transitioning from step '{}' to step '{}'.", instance.getWorkflow(), instance.getPk(), currentstepdata.getStep(), stepdata.getStep(), e);
			}
		}
	}
	
	/**
	 * A null assignee clears the assignment. The assigner must pass hasAssignmentRights; then the
	 * instance is updated, the assignee is notified and a journal records the change. Notification
	 * and journal failures are only logged.
	 */
	@Override
	public void assignWorkflowToUser(String instancePK, BraravioUser assigner, BraravioUser assignee)
	{
		if(StringUtils.isBlank(instancePK))
		{
			throw new BraravioException("Instance PK missing!");
		}
		
		BraravioWorkflowInstance instance = this.getBraravioWorkflowInstanceForPK(instancePK);
		
		if(null == instance)
		{
			throw new BraravioException("Instance cannot be null!");
		}
		
		if(null == assigner)
		{
			throw new BraravioException("Assigner is required!");
		}
		
		try
		{
			// hasAssignmentRights returns false on its own internal errors, so those surface here
			// as missing assignment rights.
			boolean allowedToAssign = this.hasAssignmentRights(instance, assigner);
			
			if(!allowedToAssign)
			{
				throw new BraravioException("User '" + assigner.getCode() + "' does not have assignment rights!");
			}
			
			instance.setCurrentAssignment(assignee);
			
			this.braravioDataAccessService.update(instance, null);
			
			//create notification here
			if(null != assignee)
			{
				try
				{
					// The template name is used when set; otherwise the instance's workflow value
					// is used.
					this.braravioNotificationService.createNotification(assignee, "Workflow #" + instance.getPk() + " - " + (StringUtils.isNotBlank(instance.getTemplate().getName()) ? instance.getTemplate().getName() : instance.getWorkflow()) + " has been assigned to you by " + assigner.getCode() + ".");
				}
				catch(Exception e)
				{
					LOG.error("Exception occurred while creating assignment notification for workflow '{}' with instance with pk '{}' for user '{}'.", instance.getWorkflow(), instance.getPk(), assignee.getCode(), e);
				}
			}
			
			try //create journal here
			{
				// Unlike transitionWorkflowToStep, the instance's existing list is reused and
				// appended to when it is not empty.
				List<BraravioWorkflowJournal> journals = (!CollectionUtils.isEmpty(instance.getJournals()) ? instance.getJournals() : new ArrayList<BraravioWorkflowJournal>());
				
				BraravioWorkflowJournal journal = new BraravioWorkflowJournal();
				
				if(null != assignee)
				{
					journal.setSubject("Workflow assigned to '" + assignee.getCode() + "' by '" + assigner.getCode() + "'.");
				}
				else
				{
					journal.setSubject("Workflow unassigned by '" + assigner.getCode() + "'.");
				}
				
				this.braravioDataAccessService.save(journal, null);
				journals.add(journal);
				
				instance.setJournals(journals);

				this.braravioDataAccessService.update(instance, null);
			}
			catch(Exception e)
			{
				LOG.error("Exception occurred while creating journal for workflow '{}' with instance with pk '{}'.", instance.getWorkflow(), instance.getPk(), e);
			}
		}
		catch(BraravioException e)
		{
			LOG.error(e.getMessage(), e);
			throw e;
		}
		catch (Exception e) 
		{
			LOG.error("Exception occurred while user '{}' was assiging workflow instance with pk '{}' to user '{}'.", assigner.getCode(), instance.getPk(), (null != assignee ? assignee.getCode() : ""), e);
			throw new BraravioException("Exception occurred while user '" + assigner.getCode() + "' was assiging workflow instance with pk '" + instance.getPk() + "' to user '" + (null != assignee ? assignee.getCode() : "") + "'.", e);
		}
	}
	
	/**
	 * Grants rights in this order: membership in admingroup, then a group shared with a template
	 * owner group, then a match with one of the current step's owner groups, then a group shared
	 * with any user named as a step owner. Any exception along the way is logged and gives false.
	 */
	@Override
	public boolean hasAssignmentRights(BraravioWorkflowInstance instance, BraravioUser assigner) 
	{
		try
		{
			// An assigner without user groups throws at once, which the catch turns into false.
			boolean allowedToAssign = false;
			
			//if user is part of Admin Group
			if(CollectionUtils.isEmpty(assigner.getUserGroups()))
			{
				throw new BraravioException("No user group assigned to user '"+ assigner.getCode() + "'.");
			}
			for(BraravioUserGroup ug : assigner.getUserGroups())
			{
				if("admingroup".equals(ug.getCode()))
				{
					allowedToAssign = true;
					break;
				}
			}
			
			//if user is part of template's owner group 
			if(!allowedToAssign)
			{
				// A non-admin needs the template to have owner groups; without them the check ends
				// with false before any step owners are consulted.
				BraravioWorkflowTemplate template = instance.getTemplate();
				
				if(null == template)
				{
					throw new BraravioException("No template assigned to workflow instance '" + instance.getPk() + "'."); 
				}
				
				if(CollectionUtils.isEmpty(template.getOwners()))
				{
					throw new BraravioException("No owner groups assigned to workflow template '" + template.getCode() + "'.");
				}
				for(BraravioUserGroup ug : template.getOwners())
				{
					for(BraravioUserGroup aug : assigner.getUserGroups())
					{
						if(ug.getCode().equals(aug.getCode()))
						{
							allowedToAssign = true;
							break;
						}
					}
					if(allowedToAssign)
					{
						break;
					}
				}
			}
			
			//if user is part of current step's owner group
			if(!allowedToAssign)
			{
				// Compiling the design here means a design error also yields false.
				WorkflowData data = this.getWorkflowData(instance.getTemplate());
				
				WorkflowStepData stepdata = data.getSteps().get(instance.getCurrentstep());
				
				if(null == stepdata)
				{
					throw new BraravioException("Definition for step '" + instance.getCurrentstep() + "' missing from workflow '" + instance.getTemplate().getCode() + "'");
				}
				
				if(!CollectionUtils.isEmpty(stepdata.getStepownergroups()))
				{
					for(String stepownergroup : stepdata.getStepownergroups())
					{
						for(BraravioUserGroup aug : assigner.getUserGroups())
						{
							// Both sides are trimmed, which absorbs the spaces left by splitting
							// the comma-separated owner groups.
							if(aug.getCode().trim().equals(stepownergroup.trim()))
							{
								allowedToAssign = true;
								break;
							}
						}
						if(allowedToAssign)
						{
							break;
						}
					}
				}
				
				if(!allowedToAssign)
				{
					if(!CollectionUtils.isEmpty(stepdata.getStepowners())) 
					{
						for(String stepowner : stepdata.getStepowners())
						{
							// Example: if the step owners are ["u1"], u1 is in groups g1 and g2,
							// and the assigner is in g2, the assigner is allowed. A named owner
							// without groups throws and ends the check with false.
							BraravioUser owner = this.braravioUserService.getUser(stepowner);
							
							if(CollectionUtils.isEmpty(owner.getUserGroups()))
							{
								throw new BraravioException("No user group assigned to user '"+ owner.getCode() + "'.");
							}
							
							for(BraravioUserGroup oug : owner.getUserGroups())
							{
								for(BraravioUserGroup aug : assigner.getUserGroups())
								{
									if(aug.getCode().equals(oug.getCode()))
									{
										allowedToAssign = true;
										break;
									}
								}
								
								if(allowedToAssign)
								{
									break;
								}
							}
						}
					}
				}
			}
			
			return allowedToAssign;
		}
		catch(Exception e)
		{
			// Every failure path lands here and returns false, so callers cannot tell a denial
			// from an error.
			LOG.error("Exception occurred while evaluting assignment rights for user '{}' for workflow '{}' for step '{}'.", assigner.getCode(), instance.getWorkflow(), instance.getCurrentstep(), e);
		}
		
		return false;
	}
	
	/**
	 * Collects the codes of the users listed on the current step plus the members of its groups.
	 * The set removes duplicates and the list is sorted by code. A failed group lookup skips only
	 * that group; any other error gives an empty list.
	 */
	@Override
	public List<String> getAssigneesForCurrentStep(BraravioWorkflowInstance instance)
	{
		if(null == instance)
		{
			throw new BraravioException("Instance cannot be null!");
		}
		
		try
		{
			BraravioWorkflowTemplate template = instance.getTemplate();
			
			if(null == template)
			{
				throw new BraravioException("No template assigned to workflow instance '" + instance.getPk() + "'."); 
			}

			WorkflowData data = this.getWorkflowData(instance.getTemplate());
			
			WorkflowStepData stepdata = data.getSteps().get(instance.getCurrentstep());
			
			if(null == stepdata)
			{
				throw new BraravioException("Definition for step '" + instance.getCurrentstep() + "' missing from workflow '" + instance.getTemplate().getCode() + "'");
			}
			
			Set<String> userset = new HashSet<String>();
			
			if(!CollectionUtils.isEmpty(stepdata.getUsers()))
			{
				userset.addAll(stepdata.getUsers());
			}
			if(!CollectionUtils.isEmpty(stepdata.getGroups()))
			{
				for(String group : stepdata.getGroups())
				{
					try
					{
						for(BraravioUser user : this.braravioUserService.getUsersOfUserGroup(group))
						{
							if(null != user)
							{
								userset.add(user.getCode());
							}
						}
					}
					catch(Exception e)
					{
						LOG.error("Exception occurred while searching for users of user group '{}'.", group, e);
					}
				}
			}

			List<String> userlist = new ArrayList<String>(userset);
			Collections.sort(userlist);
			return userlist;
		}
		catch(Exception e)
		{
			LOG.error("Exception occurred while getting list of assignees for step {} of workflow instance {}.", instance.getCurrentstep(), instance.getPk(), e);			
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * True when one of the session user's authority strings equals a current-step owner group, or
	 * equals a group of any user named as a step owner, after trimming both sides. A user who
	 * shares a group with a named owner therefore counts as an owner too. Any error gives false.
	 */
	@Override
	public boolean isCurrentUserCurrentStepOwner(BraravioWorkflowInstance instance)
	{
		if(null == instance)
		{
			throw new BraravioException("Instance cannot be null!");
		}
		
		try
		{
			BraravioWorkflowTemplate template = instance.getTemplate();
			
			if(null == template)
			{
				throw new BraravioException("No template assigned to workflow instance '" + instance.getPk() + "'."); 
			}

			WorkflowData data = this.getWorkflowData(instance.getTemplate());
			
			WorkflowStepData stepdata = data.getSteps().get(instance.getCurrentstep());
			
			if(null == stepdata)
			{
				throw new BraravioException("Definition for step '" + instance.getCurrentstep() + "' missing from workflow '" + instance.getTemplate().getCode() + "'");
			}

			// Without authorities neither branch runs and the result is false.
			Set<String> grants = this.braravioSecurityService.getCurrentUserAuthorities();
			
			//if user is part of current step's owner group
			if(!CollectionUtils.isEmpty(stepdata.getStepownergroups()) && !CollectionUtils.isEmpty(grants))
			{
				for(String stepownergroup : stepdata.getStepownergroups())
				{
					for(String aug : grants)
					{
						if(aug.trim().equals(stepownergroup.trim()))
						{
							return true;
						}
					}
				}
			}
			
			if(!CollectionUtils.isEmpty(stepdata.getStepowners()) && !CollectionUtils.isEmpty(grants)) 
			{
				for(String stepowner : stepdata.getStepowners())
				{
					// A named owner whose user has no groups throws, which the catch turns into
					// false even if a later owner would match.
					BraravioUser owner = this.braravioUserService.getUser(stepowner);
					
					if(CollectionUtils.isEmpty(owner.getUserGroups()))
					{
						throw new BraravioException("No user group assigned to user '"+ owner.getCode() + "'.");
					}
					
					for(BraravioUserGroup oug : owner.getUserGroups())
					{
						for(String aug : grants)
						{
							if(aug.trim().equals(oug.getCode().trim()))
							{
								return true;
							}
						}
					}
				}
			}
			
			return false;
		}
		catch(Exception e)
		{
			LOG.error("Exception occurred while checking if current user is owner for step {} of workflow instance {}.", instance.getCurrentstep(), instance.getPk(), e);			
		}
		
		return false;
	}
	
	/**
	 * Returns the definitions of the steps linked from the current step, highest buttonpriority
	 * first. A step with no outgoing links, such as END, gives an empty list, and so does any
	 * error.
	 */
	@Override
	public List<WorkflowStepData> getNextSteps(BraravioWorkflowInstance instance)
	{
		if(null == instance)
		{
			throw new BraravioException("Instance cannot be null!");
		}
		
		try
		{
			BraravioWorkflowTemplate template = instance.getTemplate();
			
			if(null == template)
			{
				throw new BraravioException("No template assigned to workflow instance '" + instance.getPk() + "'."); 
			}

			WorkflowData data = this.getWorkflowData(instance.getTemplate());
			
			// The link targets come from a HashSet, so their order here is not defined; the sort
			// below sets the order shown to the user.
			Set<String> nextsteps = data.getLinks().get(instance.getCurrentstep());
			
			List<WorkflowStepData> nextstepdatas = new ArrayList<WorkflowStepData>();
			
			if(!CollectionUtils.isEmpty(nextsteps))
			{
				for(String step : nextsteps)
				{
					nextstepdatas.add(data.getSteps().get(step));
				}
			}
			
			// Higher priorities sort first and null priorities go last: priorities 5, null and 0
			// come out as 5, 0, null. Equal priorities keep their relative order because List.sort
			// is stable.
			nextstepdatas.sort(new Comparator<WorkflowStepData>() 
			{
				@Override
				public int compare(WorkflowStepData o1, WorkflowStepData o2) 
				{
					if(null == o1.getButtonpriority() && null == o2.getButtonpriority())
					{
						return 0;
					}
					else if(null == o1.getButtonpriority())
					{
						return 1;
					}
					else if(null == o2.getButtonpriority())
					{
						return -1;
					}
					else
					{
						if(o1.getButtonpriority() > o2.getButtonpriority())
						{
							return -1;
						}
						else if(o1.getButtonpriority() < o2.getButtonpriority())
						{
							return 1;
						}
						else
						{
							return 0;
						}
					}
				}
			});
			
			return nextstepdatas;
		}
		catch(Exception e)
		{
			LOG.error("Exception occurred while getting next steps for current step {} of workflow instance {}.", instance.getCurrentstep(), instance.getPk(), e);			
		}
		
		return Collections.emptyList();
	}
}
