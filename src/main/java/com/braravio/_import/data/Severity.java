/*
 * Severity levels for import log entries, each with a lower-case display name returned by
 * simpleName().
 */
package com.braravio._import.data;

public enum Severity {
	SUCCESS("success"), INFO("information"), WARN("warning"), ERROR("error"), CRITICAL("critical");

	private String simpleName;

	Severity(String simpleName) {
		this.simpleName = simpleName;
	}

	public String simpleName() {
		return simpleName;
	}
}
