/*
 * Runs after a successful login. It copies the principal and its authority collection into the
 * HTTP session, moves the login timestamps on the matching active user, then redirects to "/". If
 * reading the principal or storing the session attributes fails, the user is sent to "/logout"
 * instead. Failures inside the timestamp update are caught and logged there, so they never change
 * the redirect.
 */
package com.braravio.security;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioUser;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioDataAccessService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.util.CollectionUtils;

public class BraravioAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

	private static final Logger LOG = LoggerFactory.getLogger(BraravioAuthenticationSuccessHandler.class);

	/**
	 * Session attribute names for the principal object and the authority collection.
	 */
	private static final String USER = "user";
	private static final String ROLE = "role";

	@Autowired
	private BraravioDataAccessService braravioDataAccessService;

	/**
	 * Redirects are issued through this strategy, which Spring resolves against the request's
	 * context path.
	 */
	private RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();

	@Override
	public void onAuthenticationSuccess(final HttpServletRequest request, final HttpServletResponse response,
			final Authentication authentication) throws IOException, ServletException {
		HttpSession session = request.getSession();

		try {
			session.setAttribute(USER, authentication.getPrincipal());
			session.setAttribute(ROLE, authentication.getAuthorities());
			updateLastLogin(authentication.getPrincipal().toString());
		} catch (Exception e) {
			LOG.error("Exception occured while setting user in session: "+authentication.getPrincipal().toString(), e);
			redirectStrategy.sendRedirect(request, response, "/logout");
			// Returning here stops the redirect to "/" below from running on a response that has
			// already been redirected.
			return;
		}
		redirectStrategy.sendRedirect(request, response, "/");
	}

	/**
	 * Finds the single active user by code, with the same filters the login check uses, and shifts
	 * the timestamps. Example: if currentLogin was T1 and the login happens at T2, then lastLogin
	 * becomes T1 and currentLogin becomes T2. On a first login both are set to the current time by
	 * two separate new Date() calls. Zero or several matches, or a failed update, are only logged.
	 */
	private void updateLastLogin(String userId) {
		try {
			List<SearchParams> params = new ArrayList<>();
			params.add(new SearchParams("code", "equals", userId));
			params.add(new SearchParams("active", "equals", true));
			SearchResult<BraravioUser> result = braravioDataAccessService.loadAll(params, BraravioUser.class, -1, -1);
			if(CollectionUtils.isEmpty(result.getResults())) {
				throw new BraravioException("No user found in database for: "+userId);
			}
			if(result.getResults().size() > 1) {
				throw new BraravioException("More than one user found in database for: "+userId);
			}
			final BraravioUser usr = result.getResults().get(0);

			if (null == usr.getCurrentLogin()) {
				usr.setLastLogin(new Date());
			} else {
				usr.setLastLogin(usr.getCurrentLogin());
			}
			usr.setCurrentLogin(new Date());
			braravioDataAccessService.update(usr, null);
		} catch (Exception e) {
			LOG.error("Exception occured while updating last login of user: "+userId, e);
		}
	}
}
