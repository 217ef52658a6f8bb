package com.braravio.controller;

import com.braravio.data.ResponseData;
import com.braravio.service.BraravioNotificationService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/notifications")
public class BraravioNotificationController extends AbstractBraravioController {
	private static final Logger LOG = LoggerFactory.getLogger(BraravioNotificationController.class);

	/**
	 * This private field is separate from the one in AbstractBraravioController. Both are
	 * autowired, but the inherited setter replaces only the parent's copy, not the one these
	 * handlers use.
	 */
	@Autowired
	private BraravioNotificationService braravioNotificationService;

	/**
	 * Gets the notifications of the current user.
	 * 
	 * @param page the page
	 * @return the response data
	 */
	@RequestMapping(method = RequestMethod.POST, headers = "Accept=application/json")
	@ResponseBody
	public ResponseData getNotifications(@RequestParam(required = false, defaultValue = "1") final int page) {
		// page defaults to 1, the same page the notifications model attribute loads. A non-numeric
		// value fails binding before this method runs.
		ResponseData newData = new ResponseData();
		Map<String, Object> response = new HashMap<>();
		newData.setFields(response);
		try {
			response.put("notifications", braravioNotificationService.getNotificationsForCurrentUser(page));
			response.put("status", "success");
		} catch (Exception e) {
			response.put("message", "Something went wrong while getting notifications.");
			// Errors are reported through status "error" in the body, not through the HTTP status.
			response.put("status", "error");
			LOG.error("Something went wrong while fetching notifications.", e);
		}
		return newData;
	}

	
	
	/**
	 * Marks a notification as seen.
	 * 
	 * @param pk the notification pk
	 * @return the response data
	 */
	@RequestMapping(value = "/seen", method = RequestMethod.POST, headers = "Accept=application/json")
	@ResponseBody
	public ResponseData notificationSeen(@RequestParam(required = true) final Long pk) {
		// pk is required, so without it Spring rejects the request before seen is called.
		ResponseData newData = new ResponseData();
		Map<String, Object> response = new HashMap<>();
		newData.setFields(response);
		try {
			braravioNotificationService.seen(pk);
			response.put("status", "success");
		} catch (Exception e) {
			response.put("message", "Something went wrong while updating seen in notification.");
			response.put("status", "error");
			LOG.error("Something went wrong while updating seen in notification.", e);
		}
		return newData;
	}
}
