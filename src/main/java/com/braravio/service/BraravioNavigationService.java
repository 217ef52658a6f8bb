package com.braravio.service;

import com.braravio.data.NavigationData;

import java.util.List;

import org.springframework.ui.Model;

/**
 * Navigation lookups for the UI. Results are either returned directly or placed on the given
 * Spring model.
 */
public interface BraravioNavigationService {

	/**
	 * Return navigation to be used on left panel. For now the visible navigation nodes are determined by user which is extracted from security context of spring security.
	 * @return
	 */
	public List<NavigationData> getLeftNavigation();

	/**
	 * Places the navigation for the given name on the model.
	 */
	public void getNavigation(String name,Model model);

	/**
	 * @param searchText
	 * @param model
	 */
	public void searchNavigation(String searchText, Model model);
}
