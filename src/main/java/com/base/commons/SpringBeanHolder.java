package com.base.commons;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Declared as a bean, it keeps the ApplicationContext so that code outside Spring can look beans up
 * by name.
 */
public class SpringBeanHolder implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {

		context = applicationContext;
	}

	public static Object getBean(String name) {

		return context.getBean(name);
	}

}
