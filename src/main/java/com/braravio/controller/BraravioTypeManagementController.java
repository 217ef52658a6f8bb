/*
 * Serves the HTTP endpoints under /type for entity types: listing and searching items, rendering
 * forms and tabs, saving and removing items, reference lookups, form actions, exports,
 * attachments, a code editor, workflow design and steps, and the type hierarchy. Each handler
 * passes its request values to one or more injected services and wraps the outcome in a
 * ResponseData. On success its fields map holds content or message, and on failure it holds
 * exception, so most JSON endpoints still answer normally when a service throws. The GET handlers
 * instead fill a Spring Model and return a view name. The download, editor and workflow-designer
 * GETs take an encrypted params value, which is decrypted and parsed as JSON to read pk and, where
 * needed, attribute.
 */
package com.braravio.controller;

import com.braravio._form.service.BraravioEditorService;
import com.braravio._form.service.BraravioEntityHelperService;
import com.braravio._form.service.BraravioExportService;
import com.braravio._form.service.BraravioFormService;
import com.braravio._form.service.BraravioSearchService;
import com.braravio.data.PaginationData;
import com.braravio.data.ResponseData;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioPropertyService;
import com.braravio.service.BraravioUserService;
import com.braravio.utility.service.BraravioEncryptionService;
import com.braravio.utility.service.BraravioResourceService;
import com.braravio.utility.service.impl.BraravioEntitySchemaCache;
import com.braravio.workflow.service.BraravioWorkflowService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
@RequestMapping("/type")
public class BraravioTypeManagementController {

	private static final Logger LOG = LoggerFactory.getLogger(BraravioTypeManagementController.class);
	/**
	 * Property key whose values are read through the property service on each GET of the type page
	 * and added to the model as typeJsFiles.
	 */
	private final String JSFILES = "braravio.type.page.js.files";
	
	@Autowired
	private BraravioFormService braravioFormService;
	@Autowired
	private BraravioSearchService braravioSearchService;
	@Autowired
	private BraravioResourceService braravioResourceService;
	@Autowired
	private BraravioExportService braravioExportService;
	@Autowired
	private BraravioEntityHelperService braravioEntityHelperService;
	@Autowired
	private BraravioEditorService braravioEditorService;
	@Autowired
	private BaseBraravioControllerService baseBraravioControllerService;
	
	@Autowired
	private BraravioEntitySchemaCache braravioEntitySchemaCache;
	@Autowired
	private BraravioPropertyService  braravioPropertyService;
	@Autowired
	private BraravioWorkflowService  braravioWorkflowService;
	@Autowired
	private BraravioUserService 	   braravioUserService;
	@Autowired
	private BraravioSecurityService  braravioSecurityService;
	@Autowired
	private BraravioEncryptionService braravioEncryptionService;
	
	/**
	 * POST counterpart of the GET type page: returns the first search listing as JSON instead of a
	 * view. pageSize defaults to 10 and currentPage to 1 when absent, and any failure is put under
	 * exception instead of propagating.
	 */
	@RequestMapping(method=RequestMethod.POST)
	public @ResponseBody ResponseData getEntityType(@RequestParam(required = true) String type,
			@RequestParam(required = false) String cardinality,
			@RequestParam(required = false, defaultValue = "10") int pageSize,
			@RequestParam(required = false, defaultValue = "1") int currentPage) throws Exception {

		ResponseData data = new ResponseData();
		Map<String, Object> fieldMap = new HashMap<String, Object>();
		// The fields map is attached before the try. The catch block puts exception into that same
		// map instead of calling setFields again, as the other handlers do.
		data.setFields(fieldMap);
		try {
			Map<String, PaginationData> map = braravioFormService.generateSearchPage(type, null, false, cardinality,
					pageSize, currentPage);

			// Only the first entry of the returned map is read: its key is the rendered listing
			// and its value is the pagination data. An empty map makes next() throw
			// NoSuchElementException, which lands in the catch below.
			Map.Entry<String, PaginationData> entry = map.entrySet().iterator().next();
			fieldMap.put("content", entry.getKey());
			fieldMap.put("pagination", entry.getValue());

			BraravioEntitySchema schema = braravioEntityHelperService.entitySchema(type);
			// The heading uses the schema alias when it is set, and falls back to the type name
			// when the alias is null or blank.
			if (StringUtils.isNotBlank(schema.getAlias())) {
				fieldMap.put("formheading", schema.getAlias());
			} else {
				fieldMap.put("formheading", schema.getTypeName());
			}
		} catch (Exception e) {
			fieldMap.put("exception", e);
			LOG.error("Exception occured while generating search page for entity: " + type, e);
		}

		return data;
	}

	/**
	 * Renders the full type page. The view defaults to /pages/type and is replaced by the schema's
	 * trimmed view name when one is set; for example, a view name of ' orders ' returns 'orders'.
	 */
	@RequestMapping(method=RequestMethod.GET)
	public String getEntityType(@RequestParam(required = true) String type,
			@RequestParam(required = false) String cardinality,
			@RequestParam(required = false, defaultValue = "10") int pageSize,
			@RequestParam(required = false, defaultValue = "1") int currentPage,
			final Model model) throws Exception {

		String page = "/pages/type";
		
		try {
			// Uses the same search call and first-entry rule as the POST handler, but puts the
			// results into the model as formcontent and pagination.
			Map<String, PaginationData> map = braravioFormService.generateSearchPage(type, null, false, cardinality,
					pageSize, currentPage);
			Map.Entry<String, PaginationData> entry = map.entrySet().iterator().next();
			model.addAttribute("formcontent", entry.getKey());
			model.addAttribute("pagination", entry.getValue());
			BraravioEntitySchema schema = braravioEntityHelperService.entitySchema(type);
			if (StringUtils.isNotBlank(schema.getAlias())) {
				model.addAttribute("formheading", schema.getAlias());
			} else {
				model.addAttribute("formheading", schema.getTypeName());
			}
			// This is the last step in the try, so the view changes only when every earlier step
			// succeeded. After any failure the default page is returned.
			if(null != schema && StringUtils.isNotBlank(schema.getViewName())) {
				page = schema.getViewName().trim();
			}
		} catch (Exception e) {
			LOG.error("Exception occured while generating form content for type: " + type, e);
			// On failure the page still renders, with the exception message in place of the form
			// content.
			model.addAttribute("formcontent", e.getMessage());
		}
		
		// These calls sit outside the try, so common page properties and typeJsFiles are set on
		// both the success path and the failure path.
		baseBraravioControllerService.setCommonPageProperties(model);
		model.addAttribute("typeJsFiles", braravioPropertyService.getValues(JSFILES));
		
		return page;
	}

	/**
	 * Calls cleanup on the shared entity schema cache and reports the fixed success text under
	 * content, or the thrown exception under exception.
	 */
	@RequestMapping(value = "/entity-cache-purge", method=RequestMethod.POST)
	public @ResponseBody ResponseData entityCachePurge() throws Exception {
		ResponseData data = new ResponseData();
		try {
			braravioEntitySchemaCache.cleanup();
			data.setFields(Collections.singletonMap("content", "Entity Cache Purged Successfully!"));
		} catch (Exception e) {
			data.setFields(Collections.singletonMap("exception", e));
			LOG.error("Exception occured while cleaning entity cache!", e);
		}
		return data;
	}
	
	/**
	 * The headers condition makes this mapping match only requests whose Accept header is
	 * application/json. Search results are driven by the multipart request instead of fixed paging
	 * parameters, and, as in the base endpoint, only the first map entry supplies content and
	 * pagination.
	 */
	@RequestMapping(value = "/results", method=RequestMethod.POST, headers = "Accept=application/json")
	public @ResponseBody ResponseData searchForParams(MultipartHttpServletRequest request,
			@RequestParam(required = true) String type) throws Exception {
		
		ResponseData data = new ResponseData();
		try {
			Map<String, PaginationData> map = braravioFormService.generateSearchPage(type, request);
			Map.Entry<String, PaginationData> entry = map.entrySet().iterator().next();
			Map<String, Object> fieldMap = new HashMap<String, Object>();
			fieldMap.put("content", entry.getKey());
			fieldMap.put("pagination", entry.getValue());
			data.setFields(fieldMap);
		} catch (Exception e) {
			data.setFields(Collections.singletonMap("exception", e));
			LOG.error("Exception occured while generating search result page for entity: " + type, e);
		}
		
		return data;
	}

	/**
	 * Returns the rendered form for a type. pk is optional and newForm is required, while isUse
	 * and clone default to false when absent.
	 */
	@RequestMapping(value = "/form", method=RequestMethod.POST)
	public @ResponseBody ResponseData getFormAjax(@RequestParam(required = true) String type,
			@RequestParam(required = false) String pk, @RequestParam(required = true) boolean newForm, Model model,
			@RequestParam(required = false, defaultValue = "false") boolean isUse,
			@RequestParam(required = false, defaultValue = "false") boolean clone) throws Exception {

		ResponseData data = new ResponseData();
		
		Map<String,Object> responseMap = new HashMap<>();
		data.setFields(responseMap);
		try {
			// responseMap is handed to form as well as receiving its result under content, so the
			// service also gets the response map to work with.
			responseMap.put("content", braravioFormService.form(type, pk, newForm, isUse, clone, responseMap));
		} catch (Exception e) {
			responseMap.put("exception", e);
			LOG.error("Exception occured while generating form for entity: " + type, e);
		}
		
		return data;
	}

	/**
	 * Renders the tab picked by uid from the form for the given type and optional pk.
	 */
	@RequestMapping(value = "/tab", method=RequestMethod.POST)
	public @ResponseBody ResponseData getTabAjax(@RequestParam(required = true) String type,
			@RequestParam(required = false) String pk, @RequestParam(required = true) String uid) throws Exception {

		ResponseData data = new ResponseData();
		Map<String, Object> responseMap = new HashMap<>();
		data.setFields(responseMap);
		try {
			responseMap.put("content", braravioFormService.tab(type,pk,uid));
		} catch (Exception e) {
			responseMap.put("exception", e);
			LOG.error("Exception occured while generating tab: " + uid + "  for entity: " + type, e);
		}
		
		return data;
	}
	
	/**
	 * Saves a new item or updates an existing one from the multipart form data. newForm only
	 * chooses the success message, and the id returned by parseFormData goes back under id.
	 */
	@RequestMapping(value = "/save", method=RequestMethod.POST, headers = "Accept=application/json")
	public @ResponseBody ResponseData saveGenericModel(MultipartHttpServletRequest request,
			@RequestParam(required = true) String type, @RequestParam(required = true) boolean newForm,
			@RequestParam(required = false) String pk) {

		ResponseData newData = new ResponseData();
		try {
			// pk is optional (absent for new items), so trim null-safely
			String id = braravioFormService.parseFormData(request, type, newForm, StringUtils.trim(pk));

			Map<String, Object> success = new HashMap<>();
			if (newForm) {
				success.put("message", "Item successfully saved!");
			} else {
				success.put("message", "Item successfully update!");
			}
			success.put("id", id);
			newData.setFields(success);
		} catch (Exception e) {
			newData.setFields(Collections.singletonMap("exception", e));
			LOG.error("Exception occured while saving/updating entity type: " + type, e);
		}
		return newData;
	}

	/**
	 * Deletes one entity by type and pk. The pk is passed as received, without trimming.
	 */
	@RequestMapping(value = "/remove", method=RequestMethod.POST, headers = "Accept=application/json")
	public @ResponseBody ResponseData removeModel(@RequestParam(required = true) String type,
			@RequestParam(required = true) String pk) {
		ResponseData newData = new ResponseData();
		try {
			braravioFormService.removeEntity(type, pk);
			newData.setFields(Collections.singletonMap("message", "Item successfully deleted."));
		} catch (Exception e) {
			newData.setFields(Collections.singletonMap("exception", e));
			LOG.error("Exception occured while removing entity with PK: " + pk + " of Type: " + type, e);
		}
		return newData;
	}

	/**
	 * Deletes several entities listed in the comma-separated pks value. Each pk is removed in its
	 * own try, so one failure does not stop the rest. A blank or absent pks value returns a
	 * ResponseData with no fields set.
	 */
	@RequestMapping(value = "/remove-multiple", method=RequestMethod.POST, headers = "Accept=application/json")
	public @ResponseBody ResponseData removeMultipleModel(@RequestParam(required = true) String type,
			@RequestParam(required = false) String pks) {
		ResponseData newData = new ResponseData();
		if (StringUtils.isNotBlank(pks)) {
			StringBuilder errs = new StringBuilder();
			// split keeps inner empty strings and spaces, so 'a, b' sends ' b' and 'a,,b' sends an
			// empty pk to removeEntity.
			for (String pk : pks.split(",")) {
				try {
					braravioFormService.removeEntity(type, pk);
				} catch (Exception e) {
					LOG.error("Exception occured while removing entity with PK: " + pk + " of Type: " + type, e);
					// Each failing pk is followed by a comma, so errs is non-blank exactly when at
					// least one removal failed.
					errs.append(pk).append(",");
				}
			}
			if (StringUtils.isBlank(errs.toString())) {
				newData.setFields(Collections.singletonMap("message", "Items successfully deleted."));
			} else {
				// Drops the trailing comma. With pks 'a,b,c' where b and c fail, errs goes from
				// 'b,c,' to 'b,c', and that text appears in both the exception message and the
				// errors field.
				errs.deleteCharAt(errs.lastIndexOf(","));
				Map<String, Object> errorMap = new HashMap<>();
				errorMap.put("exception", "Unable to delete items: " + errs.toString());
				errorMap.put("errors", errs.toString());
				newData.setFields(errorMap);
			}
		}
		return newData;
	}

	/**
	 * Regenerates the reference table content for one attribute of the entity identified by type
	 * and pk.
	 */
	@RequestMapping(value = "/reference-refresh", method=RequestMethod.POST)
	public @ResponseBody ResponseData referenceTableRefresh(@RequestParam(required = true) String type,
			@RequestParam(required = true) String pk, @RequestParam(required = true) String attribute) throws Exception {

		ResponseData data = new ResponseData();
		try {
			data.setFields(
					Collections.singletonMap("content", braravioFormService.generateReferenceResult(type, pk, attribute)));
		} catch (Exception e) {
			data.setFields(Collections.singletonMap("exception", e));
			LOG.error("Exception occured while refreshing table content for entity: " + type, e);
		}

		return data;
	}

	/**
	 * Returns the selectable reference values for a type under content.
	 */
	@RequestMapping(value = "/reference-select", method=RequestMethod.POST)
	public @ResponseBody ResponseData referenceSelect(@RequestParam(required = true) String type) throws Exception {

		ResponseData data = new ResponseData();
		try {
			data.setFields(Collections.singletonMap("content", braravioFormService.generateReferenceSelectResult(type)));
		} catch (Exception e) {
			data.setFields(Collections.singletonMap("exception", e));
			LOG.error("Exception occured while getting reference values for entity: " + type, e);
		}

		return data;
	}

	/**
	 * Builds the use-selected content for a type from the values in the multipart request.
	 */
	@RequestMapping(value = "/use-selected", method=RequestMethod.POST)
	public @ResponseBody ResponseData useSelected(@RequestParam(required = true) String type, final MultipartHttpServletRequest request)
			throws Exception {

		ResponseData data = new ResponseData();
		try {
			data.setFields(Collections.singletonMap("content", braravioFormService.generateUseSelected(type, request)));
		} catch (Exception e) {
			data.setFields(Collections.singletonMap("exception", e));
			LOG.error("Exception occured while getting use selected content for entity: " + type, e);
		}

		return data;
	}

	/**
	 * Returns the markup for one more search row for the given attribute. It comes from the search
	 * service, not the form service.
	 */
	@RequestMapping(value = "/search-row", method=RequestMethod.POST)
	public @ResponseBody ResponseData getSearchRow(@RequestParam(required = true) String type,
			@RequestParam(required = true) String attribute) throws Exception {

		ResponseData data = new ResponseData();
		try {
			data.setFields(Collections.singletonMap("content", braravioSearchService.generateSearchRow(type, attribute)));
		} catch (Exception e) {
			data.setFields(Collections.singletonMap("exception", e));
			LOG.error("Exception occured while adding new search row for entity: " + type, e);
		}

		return data;

	}

	/**
	 * Runs the form action named by beanId on the entity given by type and pk. Whatever
	 * executeFormAction returns is sent back under message, not content.
	 */
	@RequestMapping(value = "/execute-action", method=RequestMethod.POST)
	public @ResponseBody ResponseData executeFormAction(@RequestParam(required = true) String type,
			@RequestParam(required = true) String pk, @RequestParam(required = true) String beanId) throws Exception {

		ResponseData data = new ResponseData();
		try {
			data.setFields(Collections.singletonMap("message", braravioFormService.executeFormAction(type, pk, beanId)));
		} catch (Exception e) {
			data.setFields(Collections.singletonMap("exception", e));
			LOG.error("Exception occured while executing form action : " + beanId + " for type: " + type + " with pk: "
					+ pk, e);
		}

		return data;
	}
	
	/**
	 * The export is only started here, and the response carries just its id.
	 */
	@RequestMapping(value = "/export", method=RequestMethod.POST, headers = "Accept=application/json")
	public @ResponseBody ResponseData initiateExport(MultipartHttpServletRequest request,
			@RequestParam(required = true) String type, @RequestParam String attributes) throws Exception {
		
		ResponseData data = new ResponseData();
		try {
			// attributes has no required flag, so Spring's default makes it mandatory. The export
			// id is placed inside the message text, not returned as a separate field.
			String exportId = braravioExportService.initiateExport(request, type, attributes);
			data.setFields(Collections.singletonMap("message", "Export process with id: " + exportId + " started."));
		} catch (Exception e) {
			data.setFields(Collections.singletonMap("exception", e));
			LOG.error("Exception occured while executing export for entity: " + type, e);
		}
		
		return data;
	}
	
	/**
	 * Serves a file stored on a path for the entity given by type and by the pk and attribute
	 * inside the decrypted params JSON. All three values are trimmed before the lookup.
	 */
	@GetMapping("/download-path-resource")
	public ResponseEntity downloadPathResource(@RequestParam(required = true) String type, 
			@RequestParam(required = true) String params) {
		// Decryption and JSON parsing run before the try. An error here leaves the method instead
		// of reaching the logging and the error response below.
		JSONObject json = new JSONObject(braravioEncryptionService.decrypt(params));
		try {
			return braravioResourceService.downloadFromPath(json.getString("pk").trim(), type.trim(), json.getString("attribute").trim());
		} catch (BraravioException e) {
			LOG.error(e.getMessage(), e);
		  } catch (Exception e) {
			LOG.error("Exception occured while downloading export files for attribute: " + json.getString("attribute") + " for type: " + type + " with pk: " + json.getString("pk"), e);
		}
		 // Every failure path ends here, so the caller gets an error status after the error is
		 // logged.
		 return ResponseEntity.internalServerError().build();
	}
	
	/**
	 * Follows the same decrypt-and-parse flow as the path download, but serves the attachment
	 * stored for the attribute. Any exception inside the try is logged and answered with an
	 * internal server error status.
	 */
	@GetMapping("/download-attachment")
	public ResponseEntity downloadAttachment(@RequestParam(required = true) String type, 
			@RequestParam(required = true) String params) {
		
		JSONObject json = new JSONObject(braravioEncryptionService.decrypt(params));
		try {
			return braravioResourceService.downloadAttachment(json.getString("pk").trim(), type.trim(), json.getString("attribute").trim());
		  } catch (Exception e) {
			LOG.error("Exception occured while downloading attachment for attribute: " + json.getString("attribute") + " for type: " + type + " with pk: " + json.getString("pk"), e);
		}
		 return ResponseEntity.internalServerError().build();
	}
	
	/**
	 * Removes the attachment for a pk, type and attribute. All three are trimmed first, unlike the
	 * pk in the remove endpoints above.
	 */
	@RequestMapping(value = "/remove-attachment", method=RequestMethod.POST, headers = "Accept=application/json")
	public @ResponseBody ResponseData removeAttachment(@RequestParam(required = true) String pk,
			@RequestParam(required = true) String type, @RequestParam(required = true) String attribute) {
		ResponseData newData = new ResponseData();
		try {
			braravioResourceService.removeAttachment(pk.trim(), type.trim(), attribute.trim());
			newData.setFields(Collections.singletonMap("message", "Attachment removed successfully!"));
		} catch (Exception e) {
			newData.setFields(Collections.singletonMap("exception", e));
			LOG.error("Exception occured while removing attachment for attribute: " + attribute  + " for type: " + type + " with pk: " + pk, e);
		}
		return newData;
	}
	
	/**
	 * Opens the code editor page for an attribute, with pk and attribute read from the decrypted
	 * params JSON. There is no try here, so any failure propagates out of the handler.
	 */
	@RequestMapping(value = "/editor", method=RequestMethod.GET)
	public String getEditor(@RequestParam(required = true) String type, 
			@RequestParam(required = true) String params,
			final Model model) throws Exception {
		JSONObject json = new JSONObject(braravioEncryptionService.decrypt(params));
		// The editor service fills the model first, and the common page properties are added after
		// it.
		braravioEditorService.setEditorProperties(type, json.getString("attribute"), json.getString("pk"), model);
		baseBraravioControllerService.setCommonPageProperties(model);
		return "/pages/codeeditor";
	}
	
	/**
	 * Loads the editor content for type, attribute and pk, which arrive as plain request
	 * parameters. Failures are returned under exception without being logged.
	 */
	@RequestMapping(value = "/editor-content", method=RequestMethod.POST)
	public @ResponseBody ResponseData getEditorContent(@RequestParam(required = true) String type, 
			@RequestParam(required = true) String attribute, 
			@RequestParam(required = true) String pk) {
		ResponseData newData = new ResponseData();
		try {
			newData.setFields(Collections.singletonMap("content", braravioEditorService.getContent(type, attribute, pk)));
		} catch (Exception e) {
			newData.setFields(Collections.singletonMap("exception", e));
		}
		return newData;
	}
	
	/**
	 * Saves editor content. The JSON request body is bound to a ResponseData and passed whole to
	 * the editor service; failures are returned but not logged.
	 */
	@RequestMapping(value = "/editor", method=RequestMethod.POST)
	public @ResponseBody ResponseData saveEditorContent(@RequestParam(required = true) String type, 
			@RequestParam(required = true) String attribute, 
			@RequestParam(required = true) String pk,
			@RequestBody ResponseData data) {
		ResponseData newData = new ResponseData();
		try {
			braravioEditorService.updateContent(type, attribute, pk, data);
			newData.setFields(Collections.singletonMap("message", "Saved successfully!"));
		} catch (Exception e) {
			newData.setFields(Collections.singletonMap("exception", e));
		}
		return newData;
	}
	
	/**
	 * Opens the workflow designer. Only pk is read from the decrypted params, and the model gets
	 * the type, that pk and the stored workflow design before the common page properties.
	 */
	@RequestMapping(value = "/workflow-designer", method=RequestMethod.GET)
	public String getWorkflowDesigner(@RequestParam(required = true) String type, 
			@RequestParam(required = true) String params,
			final Model model) throws Exception {
		JSONObject json = new JSONObject(braravioEncryptionService.decrypt(params));
		model.addAttribute("entityType", type);
		model.addAttribute("entityPk", json.getString("pk"));
		model.addAttribute("workflow", braravioWorkflowService.getWorkflowDesign(type, json.getString("pk")));
		baseBraravioControllerService.setCommonPageProperties(model);
		return "/pages/workflowdesigner";
	}
	
	/**
	 * Stores a workflow design for the given type and pk. The design arrives as a JSON body bound
	 * to ResponseData.
	 */
	@RequestMapping(value = "/workflow-designer", method=RequestMethod.POST, headers = "Accept=application/json")
	public @ResponseBody ResponseData saveWorkflowDesigner(@RequestParam(required = true) String type, 
			@RequestParam(required = true) String pk,
			@RequestBody ResponseData data) throws Exception {
		ResponseData newData = new ResponseData();
		try {
			braravioWorkflowService.updateWorkflowDesign(type, pk, data);
			newData.setFields(Collections.singletonMap("message", "Saved successfully!"));
		} catch (Exception e) {
			newData.setFields(Collections.singletonMap("exception", e));
		}
		return newData;
	}
	
	@RequestMapping(value = "/workflow-assignment", method=RequestMethod.POST, headers = "Accept=application/json")
	public @ResponseBody ResponseData assignWorkflowInstance(@RequestParam(required = true) String type, 
			@RequestParam(required = true) String pk,
			@RequestParam(required = false) String assignee) throws Exception {
		ResponseData newData = new ResponseData();
		try {
			// The current session user is passed along. The assignee is looked up through the user
			// service only when it is non-blank; a blank or missing assignee passes null.
			braravioWorkflowService.assignWorkflowToUser(pk, braravioSecurityService.getCurrentUserInSession(), StringUtils.isNotBlank(assignee) ? braravioUserService.getUser(assignee) : null);
			newData.setFields(Collections.singletonMap("message", "Assigned successfully!"));
		} catch (Exception e) {
			newData.setFields(Collections.singletonMap("exception", e));
		}
		return newData;
	}
	
	/**
	 * Moves the workflow instance identified by pk to the named step and reports success under
	 * message.
	 */
	@RequestMapping(value = "/workflow-transition", method=RequestMethod.POST, headers = "Accept=application/json")
	public @ResponseBody ResponseData workflowInstanceTransition(@RequestParam(required = true) String type, 
			@RequestParam(required = true) String pk, @RequestParam(required = true) String step) throws Exception {
		ResponseData newData = new ResponseData();
		try {
			braravioWorkflowService.transitionWorkflowToStep(pk, step);
			newData.setFields(Collections.singletonMap("message", "Transitioned successfully!"));
		} catch (Exception e) {
			newData.setFields(Collections.singletonMap("exception", e));
		}
		return newData;
	}
	
	/**
	 * Returns the type hierarchy for a type under the hierarchy key instead of content.
	 */
	@RequestMapping(value = "/hierarchy", method=RequestMethod.POST)
	public  @ResponseBody ResponseData getHierarchy(@RequestParam(required = true) String type)  {
		ResponseData newData = new ResponseData();
		try {
			newData.setFields(Collections.singletonMap("hierarchy", braravioEntityHelperService.getEntityTypeHierarchy(type)));
		} catch (Exception e) {
			newData.setFields(Collections.singletonMap("exception", e));
		}
		return newData;
		
	}
}
