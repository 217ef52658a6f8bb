package com.braravio.controller;

import com.braravio.constants.Constants;
import com.braravio.data.ParamsData;
import com.braravio.data.ResponseData;
import com.braravio.service.BraravioDashboardService;
import com.braravio.utility.service.BraravioEncryptionService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BraravioCommonController extends AbstractBraravioController {
	private static final Logger LOG = LoggerFactory.getLogger(BraravioCommonController.class);

	@Autowired
	private BraravioEncryptionService braravioEncryptionService;
	@Autowired
	private BraravioDashboardService braravioDashboardService;

	/**
	 * Gets the landing page.
	 *
	 * @param model the model
	 * @return the landing page
	 */
	@RequestMapping(value = Constants.URL.ROOT, method = RequestMethod.GET)
	public String getLandingPage(final Model model) {
		// "redirect:" makes Spring MVC send a redirect rather than render a view. The target
		// depends on the user and their groups.
		return "redirect:" + landingPage();
	}

	/**
	 * Gets the dashboard.
	 *
	 * @param model the model
	 * @return the dashboard page
	 */
	@RequestMapping(value = Constants.URL.DASHBOARD, method = RequestMethod.GET)
	public String getDashboardPage(final Model model) {
		return Constants.Pages.DASHBOARD;
	}

	/**
	 * Gets the dashboard.
	 *
	 * @param model the model
	 * @return the dashboard
	 */
	@RequestMapping(value = Constants.URL.DASHBOARD_CODE, method = RequestMethod.GET)
	public String getDashboard(@PathVariable(required = true) final String code, final Model model) {
		// The dashboard service fills the model for the given code before the panel view renders.
		braravioDashboardService.getDashboard(code, model);
		return Constants.Pages.DASHBOARD_PANEL;
	}

	/**
	 * Gets the search console.
	 *
	 * @param model the model
	 * @return the search console
	 */
	@RequestMapping(value = Constants.URL.SEARCH, method = RequestMethod.GET)
	public String getSearchConsole(final Model model) {
		return Constants.Pages.SEARCH;
	}

	/**
	 * Gets the navigations.
	 *
	 * @param code the code
	 * @param q the search term
	 * @param model the model
	 * @return the navigations
	 */
	@RequestMapping(value = Constants.URL.NAVIGATION, method = RequestMethod.GET)
	public String getNavigations(@RequestParam(required = false) final String code,
			@RequestParam(required = false) final String q, final Model model) {

		// A non-blank q takes precedence over code, and a whitespace-only q counts as absent. Both
		// branches set search and searchterm so the view always finds them.
		if (StringUtils.isNotBlank(q)) {
			getBraravioNavigationService().searchNavigation(q, model);
			model.addAttribute("search", true);
			model.addAttribute("searchterm", q);
		} else {
			getBraravioNavigationService().getNavigation(code, model);
			model.addAttribute("search", false);
			model.addAttribute("searchterm", "");
		}
		return Constants.Pages.NAVIGATION;
	}

	/**
	 * Encrypts the given params.
	 *
	 * @param params the params
	 * @return the response data
	 */
	@RequestMapping(value = Constants.URL.ENCRYPT, method = RequestMethod.POST, headers = "Accept=application/json")
	@ResponseBody
	public ResponseData encrypt(@RequestBody(required = true) final ParamsData params) {
		ResponseData newData = new ResponseData();
		Map<String, Object> response = new HashMap<>();
		newData.setFields(response);
		try {
			// The params are re-serialised through JSONObject, so the encrypted text is
			// JSONObject's rendering rather than the raw input. Input that fails to parse ends in
			// the catch below.
			JSONObject json = new JSONObject(params.getParams());
			response.put("key", braravioEncryptionService.encrypt(json.toString()));
		} catch (Exception e) {
			response.put("message", "Something went wrong while encrypting.");
			response.put("status", "error");
			LOG.error("Something went wrong while encrypting.", e);
		}
		return newData;
	}
}
