package com.braravio.utility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @package com.braravio.utility
 * @description Resolves the content type of a download from its file extension.
 */
public final class BraravioMimeTypeResolverUtility {

	/**
	 * File extension to content type. Every extension is present twice, as "png" and as ".png",
	 * because downloads look it up in both spellings. Keys are lower case; an unknown extension
	 * gives null.
	 */
	public static final Map<String, String> fileExtensionMap;

	static {
		final Map<String, String> map = new HashMap<>();
		put(map, "zip", "application/zip");
		put(map, "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		put(map, "xls", "application/vnd.ms-excel");
		put(map, "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		put(map, "doc", "application/msword");
		put(map, "png", "image/png");
		put(map, "jpg", "image/jpeg");
		put(map, "jpeg", "image/jpeg");
		put(map, "gif", "image/gif");
		put(map, "bmp", "image/bmp");
		put(map, "svg", "image/svg+xml");
		put(map, "ico", "image/x-icon");
		put(map, "pdf", "application/pdf");
		put(map, "txt", "text/plain");
		put(map, "log", "text/plain");
		put(map, "csv", "text/csv");
		put(map, "json", "application/json");
		put(map, "xml", "application/xml");
		put(map, "html", "text/html");
		put(map, "htm", "text/html");
		fileExtensionMap = Collections.unmodifiableMap(map);
	}

	private BraravioMimeTypeResolverUtility() {
	}

	private static void put(final Map<String, String> map, final String extension, final String contentType) {
		map.put(extension, contentType);
		map.put("." + extension, contentType);
	}
}
