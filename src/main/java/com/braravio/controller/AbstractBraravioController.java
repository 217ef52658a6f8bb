/*
 * Supplies the values every page template needs (left navigation, the session user, the first page
 * of their notifications, logo images and landing page) through @ModelAttribute methods that
 * Spring runs before each request handler of a controller subclass. Logo and landing values are
 * read from BraravioPropertyService on each call and fall back to the injected startup fields only
 * when the property is blank. landingPage calls currentuser() itself, so the security service is
 * asked for the session user once more per request.
 */
package com.braravio.controller;

import com.braravio.data.NavigationData;
import com.braravio.data.NotificationData;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.BraravioUserGroup;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioNavigationService;
import com.braravio.service.BraravioNotificationService;
import com.braravio.service.BraravioPropertyService;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.ModelAttribute;

/**
 * Braravio Abstract controller class. This controller initialized all common spring model attributes which mostly used for UI.
 *
 */
public abstract class AbstractBraravioController {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractBraravioController.class);

	/**
	 * Startup values, used only as fallbacks when the runtime property from BraravioPropertyService
	 * is blank. Injection replaces the "" initialisers.
	 */
	@Value("${braravio.nav.logo}")
	private String logoimage = "";
	@Value("${braravio.nav.logo.mini}")
	private String logoimagemini = "";
	@Value("${braravio.default.landing.page}")
	private String landingpage = "";

	@Autowired
	private BraravioNavigationService braravioNavigationService;

	@Autowired
	private BraravioSecurityService braravioSecurityService;

	@Autowired
	private BraravioPropertyService braravioPropertyService;

	@Autowired
	private BraravioNotificationService braravioNotificationService;

	@ModelAttribute("navigation")
	public List<NavigationData> navigation() {
		return braravioNavigationService.getLeftNavigation();
	}

	@ModelAttribute("currentuser")
	public BraravioUser currentuser() {
		return braravioSecurityService.getCurrentUserInSession();
	}

	@ModelAttribute("notifications")
	public SearchResult<NotificationData> notifications() {
		// Page 1 is fixed here; BraravioNotificationController serves other pages from a request
		// parameter.
		return braravioNotificationService.getNotificationsForCurrentUser(1);
	}

	@ModelAttribute("logoimage")
	public String logoImage() {
		// A non-blank runtime value wins and is trimmed; a blank or whitespace-only property such
		// as "  " falls through to the injected logoimage.
		String value = braravioPropertyService.getValue("braravio.nav.logo");
		if (StringUtils.isNotBlank(value)) {
			return value.trim();
		}
		return logoimage;
	}

	@ModelAttribute("logoimagemini")
	public String logoImageMini() {
		String value = braravioPropertyService.getValue("braravio.nav.logo.mini");
		if (StringUtils.isNotBlank(value)) {
			return value.trim();
		}
		return logoimagemini;
	}

	/**
	 * Resolves in order: the user's own landing page, the first group with a non-blank one in
	 * getUserGroups order, the runtime property, then the injected landingpage. E.g. a user with a
	 * blank own page and groups [g1 blank, g2 "/dashboard/sales"] gets "/dashboard/sales".
	 * BraravioCommonController redirects ROOT to this value.
	 */
	@ModelAttribute("landingpage")
	public String landingPage() {

		BraravioUser user = currentuser();

		if (null != user) {
			if (StringUtils.isNotBlank(user.getLandingPage())) {
				return user.getLandingPage().trim();
			}

			// Null groups are skipped, and the first non-blank group returns at once, so list
			// order decides between several groups that each set a page.
			if (CollectionUtils.isNotEmpty(user.getUserGroups())) {
				for (BraravioUserGroup group : user.getUserGroups()) {
					if (null != group && StringUtils.isNotBlank(group.getLandingPage())) {
						return group.getLandingPage().trim();
					}
				}
			}
		}

		// Reached when there is no session user, or when neither the user nor any group sets a
		// landing page.
		String value = braravioPropertyService.getValue("braravio.default.landing.page");

		if (StringUtils.isNotBlank(value)) {
			return value.trim();
		}

		return landingpage;
	}

	/**
	 * @return the braravioNavigationService
	 */
	public BraravioNavigationService getBraravioNavigationService() {
		return braravioNavigationService;
	}

	/**
	 * @param braravioNavigationService the braravioNavigationService to set
	 */
	public void setBraravioNavigationService(BraravioNavigationService braravioNavigationService) {
		// The @ModelAttribute methods read this field on every call, so a service set here is used
		// from the next call on.
		this.braravioNavigationService = braravioNavigationService;
	}

	/**
	 * @return the braravioSecurityService
	 */
	public BraravioSecurityService getBraravioSecurityService() {
		return braravioSecurityService;
	}

	/**
	 * @param braravioSecurityService the braravioSecurityService to set
	 */
	public void setBraravioSecurityService(BraravioSecurityService braravioSecurityService) {
		this.braravioSecurityService = braravioSecurityService;
	}

	/**
	 * @return the braravioPropertyService
	 */
	public BraravioPropertyService getBraravioPropertyService() {
		return braravioPropertyService;
	}

	/**
	 * @param braravioPropertyService the braravioPropertyService to set
	 */
	public void setBraravioPropertyService(BraravioPropertyService braravioPropertyService) {
		this.braravioPropertyService = braravioPropertyService;
	}

	/**
	 * @return the braravioNotificationService
	 */
	public BraravioNotificationService getBraravioNotificationService() {
		return braravioNotificationService;
	}

	/**
	 * @param braravioNotificationService the braravioNotificationService to set
	 */
	public void setBraravioNotificationService(BraravioNotificationService braravioNotificationService) {
		this.braravioNotificationService = braravioNotificationService;
	}

}
