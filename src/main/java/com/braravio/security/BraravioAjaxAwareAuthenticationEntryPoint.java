package com.braravio.security;

import com.braravio.constants.Constants;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;

/**
 * Entry point for requests that need a login. An AJAX request, marked by the header
 * X-Requested-With: XMLHttpRequest, gets a 401 with no redirect, so the page script can send the
 * user to the login page itself. Any other request is redirected to the login page as usual.
 */
public class BraravioAjaxAwareAuthenticationEntryPoint extends LoginUrlAuthenticationEntryPoint {

	private static final Logger LOG = LoggerFactory.getLogger(BraravioAjaxAwareAuthenticationEntryPoint.class);

	/**
	 * @param loginFormUrl the login page that ordinary requests are redirected to
	 */
	public BraravioAjaxAwareAuthenticationEntryPoint(final String loginFormUrl) {
		super(loginFormUrl);
	}

	@Override
	public void commence(final HttpServletRequest request, final HttpServletResponse response,
			final AuthenticationException authException) throws IOException, ServletException {
		if (Constants.Security.XML_HTTP_REQUEST.equals(request.getHeader(Constants.Security.X_REQUESTED_WITH))) {
			// The status is set rather than sent as an error, so no error page is dispatched.
			LOG.debug("Unauthenticated AJAX request to {}, answering 401.", request.getRequestURI());
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		super.commence(request, response, authException);
	}
}
