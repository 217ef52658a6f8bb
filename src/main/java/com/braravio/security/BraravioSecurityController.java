/*
 * Serves the login and logout endpoints and adds background image and logo values to the model of
 * each request it handles. For each value, a non-blank entry from the property service wins,
 * trimmed, over the injected property of the same key.
 */
package com.braravio.security;

import com.braravio.service.BraravioPropertyService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class BraravioSecurityController {

	private static final Logger LOG = LoggerFactory.getLogger(BraravioSecurityController.class);

	@Autowired
	private BraravioPropertyService braravioPropertyService;

	/**
	 * Injected fallbacks, used when the property service has no non-blank value for the key.
	 */
	@Value("${braravio.login.bgimage}")
	private String bgimage = "";
	
	@Value("${braravio.nav.logo}")
	private String logoimage = "";
	
	@Value("${braravio.login.page}")
	private String loginpage = "";

	@ModelAttribute("bgimage")
	public String backgroundImage(){
		String value = braravioPropertyService.getValue("braravio.login.bgimage");
		if(StringUtils.isNotBlank(value)) {
			return value.trim();
		}else {
			return bgimage;
		}
	}

	@ModelAttribute("logoimage")
	public String logoImage(){
		String value = braravioPropertyService.getValue("braravio.nav.logo");
		if(StringUtils.isNotBlank(value)) {
			return value.trim();
		}else {
			return logoimage;
		}
	}
	
	@RequestMapping(value = {"/login"}, method = RequestMethod.GET)
	public String loginPage(@RequestParam(value = "autherror", required = false) String autherror,
			@RequestParam(value = "logout", required = false) String logout,
			HttpServletRequest request, HttpServletResponse response, Model model) {
		// Only the presence of autherror matters, so ?autherror with no value still adds the error
		// message and the danger class to the model.
		if(null != autherror) {
			model.addAttribute("msg", "login.authentication.error");
			model.addAttribute("css", "danger");
		}
		// Page precedence from lowest to highest: the built-in "/pages/login", the injected
		// braravio.login.page, then the property service value. A blank value at any step is
		// skipped.
		String page = "/pages/login";
		if(StringUtils.isNotBlank(loginpage)) {
			page = loginpage.trim();
		}
		String value = braravioPropertyService.getValue("braravio.login.page");
		if(StringUtils.isNotBlank(value)) {
			page = value.trim();
		}
		return page;
	}

	@RequestMapping(value="/logout", method = RequestMethod.GET)
	public String logoutPage (HttpServletRequest request, HttpServletResponse response) {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		// Without an authentication there is nothing to clear, but the redirect to the login page
		// with the logout flag happens either way.
		if (auth != null){    
			new SecurityContextLogoutHandler().logout(request, response, auth);
		}
		return "redirect:/login?logout";
	}

}
