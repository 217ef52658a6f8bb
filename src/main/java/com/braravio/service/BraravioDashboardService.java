/*
 * Declares loading a dashboard by its code into a Spring UI model.
 */
package com.braravio.service;

import org.springframework.ui.Model;

public interface BraravioDashboardService {

	public void getDashboard(String code, Model model);
}
