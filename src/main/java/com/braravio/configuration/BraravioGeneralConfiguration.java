/*
 * BraravioLoader below is a STAND-IN for the licence check, and it ALWAYS REFUSES: every ceiling
 * it gives is 0, so no user, user group or entity schema can be created through the save hooks.
 * No setting, property, key or environment value can raise a ceiling; there is no licence key or
 * format here.
 */
package com.braravio.configuration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * General configuration, with the licence ceilings read by the user, user group and entity
 * schema hooks.
 */
@Configuration
public class BraravioGeneralConfiguration {

	@Autowired
	private Environment environment;

	public Environment getEnvironment() {
		return environment;
	}

	/**
	 * Stand-in for the licence check, which always refuses. Each ceiling is the number of
	 * instances allowed in all, -1 meaning no ceiling; here every one is 0. The environment is
	 * taken to fit the callers and is not read.
	 */
	public class BraravioLoader {

		private static final int REFUSED = 0;

		public BraravioLoader(final Environment environment) {
			// Deliberately unused: nothing in the environment can raise a ceiling.
		}

		/**
		 * @return the ceiling for users, always 0
		 */
		public int u() {
			return REFUSED;
		}

		/**
		 * @return the ceiling for user groups, always 0
		 */
		public int ug() {
			return REFUSED;
		}

		/**
		 * @return the ceiling for entity schemas, always 0
		 */
		public int s() {
			return REFUSED;
		}
	}
}
