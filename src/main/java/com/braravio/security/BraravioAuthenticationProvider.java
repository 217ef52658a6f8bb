/*
 * Checks a login against the single active user whose code equals the trimmed name. The typed
 * password goes through BraravioPasswordService.encodePassword, and the result must equal the
 * stored password string. On success it returns a UsernamePasswordAuthenticationToken. Its
 * principal is the user code and its credentials are the encoded password, not the typed one.
 * Every failure path ends in a null return instead of an exception.
 */
package com.braravio.security;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.BraravioUserGroup;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioPasswordService;
import com.braravio.service.BraravioService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.util.CollectionUtils;

/**
 * Authenticates username/password logins against active users found through BraravioService. Each
 * of the user's group codes becomes one granted authority.
 */
public class BraravioAuthenticationProvider implements AuthenticationProvider {

	private static final Logger LOG = LoggerFactory.getLogger(BraravioAuthenticationProvider.class);

	@Autowired
	private BraravioService braravioService;

	@Autowired
	private BraravioPasswordService braravioPasswordService;

	@Override
	public Authentication authenticate(final Authentication authentication) throws AuthenticationException {
		// Name and credentials are trimmed, so " alice " and "alice" reach the same user. These
		// two calls run before the try, so a null name or credentials object throws instead of
		// giving null.
		final String userId = authentication.getName().trim();
		final String password = authentication.getCredentials().toString().trim();

		try {
			List<SearchParams> params = new ArrayList<>();
			// Both filters must hold, so an inactive account is never found and its login fails as
			// if it did not exist.
			params.add(new SearchParams("code", "equals", userId));
			params.add(new SearchParams("active", "equals", true));
			SearchResult<BraravioUser> result = braravioService.loadAllInstances(params, BraravioUser.class, -1, -1);
			if(CollectionUtils.isEmpty(result.getResults())) {
				throw new BraravioException("No user found in database for: "+userId);
			}
			// Zero or several matches throw BraravioException, which the catch below logs and
			// turns into a null return.
			if(result.getResults().size() > 1) {
				throw new BraravioException("More than one user found in database for: "+userId);
			}
			final BraravioUser usr = result.getResults().get(0);
			String encodedPW = braravioPasswordService.encodePassword(password);
			if(null != usr) {
				// A user whose password matches but who has no groups also falls through to null,
				// because an empty authority list would yield no token.
				if (usr.getPassword().equals(encodedPW) && !CollectionUtils.isEmpty(usr.getUserGroups())) {
					List<GrantedAuthority> grantedAuths = new ArrayList<>();
					if(!CollectionUtils.isEmpty(usr.getUserGroups())){
						for(BraravioUserGroup userGroup:usr.getUserGroups()) {
							grantedAuths.add(new SimpleGrantedAuthority(userGroup.getCode().trim()));
						}
					}
					if(!CollectionUtils.isEmpty(grantedAuths)) {
						return new UsernamePasswordAuthenticationToken(usr.getCode(), encodedPW, grantedAuths);
					}
				}
			}else {
				LOG.error("Unable to get user: "+userId);
			}
		} catch (Exception e) {
			LOG.error("Exception occured while authenticating user: "+userId, e);
		}
		// A null result tells Spring Security's ProviderManager that this provider did not
		// authenticate the request, so any other configured provider may still be tried.
		return null;
	}

	@Override
	public boolean supports(final Class<? extends Object> authentication) {
		// Only UsernamePasswordAuthenticationToken and its subclasses are handed to authenticate.
		return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
	}
}
