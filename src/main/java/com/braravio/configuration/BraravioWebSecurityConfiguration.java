/*
 * Registers a custom authentication provider, enables form login with custom entry, success and
 * failure handling, and requires authentication for every request outside the listed patterns.
 * CSRF checks are skipped for the ignore-all patterns, and the permit-all patterns need no login.
 * An unauthenticated request to anything else is handled by an entry point built with the login
 * URL.
 */
package com.braravio.configuration;

import com.braravio.security.BraravioAjaxAwareAuthenticationEntryPoint;
import com.braravio.security.BraravioAuthenticationProvider;
import com.braravio.security.BraravioAuthenticationSuccessHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Form login and access rules, all driven by braravio.security properties.
 */
@Configuration
@EnableWebSecurity
public class BraravioWebSecurityConfiguration extends WebSecurityConfigurerAdapter {
	private static final Logger LOG = LoggerFactory.getLogger(BraravioWebSecurityConfiguration.class);
	
	/**
	 * A comma-separated property value is bound as an array of URL patterns.
	 */
	@Value("${braravio.security.permit.all}")
	private String[] permitAll;
	
	@Value("${braravio.security.ignore.all}")
	private String[] ignoreAll;
	
	@Value("${braravio.security.login.url}")
	private String loginURL;
	
	@Value("${braravio.security.success.url}")
	private String successURL;
	
	@Value("${braravio.security.failure.url}")
	private String failureURL;
	
	@Value("${braravio.security.username.parameter}")
	private String usernameParameter;
	
	@Value("${braravio.security.password.parameter}")
	private String passwordParameter;
	
    /**
     * Exposed as a bean so other components can inject the same BCrypt encoder.
     */
    @Bean
    public BCryptPasswordEncoder bCryptPasswordEncoder() {
        return new BCryptPasswordEncoder();
    }

	/**
	 * Spring calls this with the shared builder. Going through the bean method yields the
	 * container's single provider instance.
	 */
	@Autowired
	public void configureGlobalSecurity(AuthenticationManagerBuilder auth) throws Exception {
		auth.authenticationProvider(braravioAuthenticationProvider());
	}

	@Override
	protected void configure(HttpSecurity http) throws Exception {
        // Order in the chain matters: the successHandler call replaces the handler that
        // defaultSuccessUrl sets, so after login the custom success handler decides the response.
        // Logout is permitted for everyone, so it works whether or not the user is logged in.
        http.csrf().ignoringAntMatchers(ignoreAll)
                .and()
                .authorizeRequests()
                .antMatchers(permitAll).permitAll()
                .anyRequest().authenticated()
                .and()
                .exceptionHandling()
                .authenticationEntryPoint(new BraravioAjaxAwareAuthenticationEntryPoint(loginURL))
                .and()
                .formLogin()
                .loginPage(loginURL).defaultSuccessUrl(successURL)
                .failureUrl(failureURL)
                .passwordParameter(passwordParameter)
                .usernameParameter(usernameParameter)
                .successHandler(braravioAuthenticationSuccessHandler())
                .and()
                .logout()
                .permitAll();
	}
	
	@Bean
	public BraravioAuthenticationSuccessHandler braravioAuthenticationSuccessHandler() {
	    return new BraravioAuthenticationSuccessHandler();
	}
	
	@Bean
	public BraravioAuthenticationProvider braravioAuthenticationProvider() {
	    return new BraravioAuthenticationProvider();
	}
}
