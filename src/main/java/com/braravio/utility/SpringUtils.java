/*
 * Holds the Spring ApplicationContext and forwards bean lookups to it by name, by type, or by
 * both. The strategy layer uses this to find the data-access service for a schema at run time.
 * Spring's getBean throws when no matching bean exists.
 */
package com.braravio.utility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * @package com.braravio.utility  
 * @description This utility class provides methods to access Spring bean 
 */
 
@Component("springUtils")
public class SpringUtils implements ApplicationContextAware{
	
	/** The LOG object for this class. */
	private static final Logger LOG = LoggerFactory.getLogger(SpringUtils.class);

	/**
	 * Filled both by field injection and by the ApplicationContextAware callback, and both store
	 * into this same field.
	 */
	@Autowired
	private ApplicationContext context;

	/**
	 * Requires a bean with this name that can be assigned to cls. Otherwise Spring throws.
	 */
	public <T> T getBean(String beanName, Class<T> cls) {
		return getContext().getBean(beanName, cls);
	}

	public <T> T getBean(Class<T> cls) {
		return getContext().getBean(cls);
	}

	public Object getBean(String beanName) {
		return getContext().getBean(beanName);
	}

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		setContext(context);
	}

	public ApplicationContext getContext() {
		return context;
	}

	public void setContext(ApplicationContext context) {
		this.context = context;
	}

}
