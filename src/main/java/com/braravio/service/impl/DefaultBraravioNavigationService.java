/*
 * Builds NavigationData lists for menus from BraravioNavigation entities, keeping only nodes the
 * current user may access and placing the results in a Spring Model. A request without a uid gets
 * the root menu with one level of children; a uid request gets that node, its accessible children
 * and a breadcrumb trail of its ancestors; a search gets the matching nodes as a flat list. Every
 * path that finds nothing sets parentNavigation and navigations to null and breadcrumbs to an
 * empty list, so the view always receives all three attributes.
 */
package com.braravio.service.impl;

import com.braravio.data.NavigationData;
import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioNavigation;
import com.braravio.service.BraravioNavigationService;
import com.braravio.service.BraravioService;
import com.braravio.service.BraravioUserGroupAccessEvaluatorService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;

/**
 * This service gives out the navigation data in the form of {@link NavigationData} instances.
 * 
 *
 */
@Service("cabin4jNavigationService")
public class DefaultBraravioNavigationService implements BraravioNavigationService {

	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioNavigationService.class);

	@Autowired
	private BraravioUserGroupAccessEvaluatorService braravioUserGroupAccessEvaluatorService;

	@Autowired
	private BraravioService braravioService;

	@Override
	public List<NavigationData> getLeftNavigation() {

		// Root nodes are those with no parent.
		SearchParams param = new SearchParams("parent", "is null", null);
		SearchResult<BraravioNavigation> searchResult = braravioService.loadAllInstances(Collections.singletonList(param), BraravioNavigation.class, -1, -1);

		List<NavigationData> nodes = new ArrayList<>();
		// true expands one level of accessible children under each root.
		getNavigation(searchResult.getResults(), nodes, true);
		return nodes;
	}

	@Override
	public void searchNavigation(String searchTerm, Model model) {

		// Matches nodes whose name contains the trimmed term; they are listed flat, without
		// children.
		SearchParams param = new SearchParams("name", "anywhere", searchTerm.trim());
		SearchResult<BraravioNavigation> searchResult = braravioService.loadAllInstances(Collections.singletonList(param), BraravioNavigation.class, -1, -1);

		if (null != searchResult && CollectionUtils.isNotEmpty(searchResult.getResults())) {

			List<NavigationData> nodes = new ArrayList<>();
			getNavigation(searchResult.getResults(), nodes, false);

			model.addAttribute("parentNavigation", null);
			model.addAttribute("navigations", nodes);
			model.addAttribute("breadcrumbs", Collections.EMPTY_LIST);

		} else {
			model.addAttribute("parentNavigation", null);
			model.addAttribute("navigations", null);
			model.addAttribute("breadcrumbs", Collections.EMPTY_LIST);
		}
	}

	@Override
	public void getNavigation(String uid, Model model) {

		if (StringUtils.isNotBlank(uid)) {

			SearchParams param = new SearchParams("uid", "equals", uid.trim());
			SearchResult<BraravioNavigation> searchResult = braravioService.loadAllInstances(Collections.singletonList(param), BraravioNavigation.class, -1, -1);

			if (null != searchResult && CollectionUtils.isNotEmpty(searchResult.getResults())) {
				// Access is checked on the found node itself; if denied, the model gets the same
				// empty values as for an unknown uid.
				if (braravioUserGroupAccessEvaluatorService.isBraravioNavigationAccessibleToCurrentUser(searchResult.getResults().get(0))) {
					BraravioNavigation nav = searchResult.getResults().get(0);

					model.addAttribute("parentNavigation", getNavigationData(nav));

					List<NavigationData> breadcrumbs = new ArrayList<>();
					// The trail starts at the parent, so the current node appears as
					// parentNavigation rather than as a breadcrumb.
					getBreadcrumbs(nav.getParent(), breadcrumbs);
					model.addAttribute("breadcrumbs", breadcrumbs);

					List<NavigationData> nodes = new ArrayList<>();
					if (CollectionUtils.isNotEmpty(nav.getChildren())) {
						getNavigation(nav.getChildren(), nodes, false);
					}
					model.addAttribute("navigations", nodes);

				} else {
					model.addAttribute("parentNavigation", null);
					model.addAttribute("navigations", null);
					model.addAttribute("breadcrumbs", Collections.EMPTY_LIST);
				}
			} else {
				model.addAttribute("parentNavigation", null);
				model.addAttribute("navigations", null);
				model.addAttribute("breadcrumbs", Collections.EMPTY_LIST);
			}
		} else {
			// A null or blank uid shows the root menu.
			model.addAttribute("parentNavigation", null);
			model.addAttribute("navigations", getLeftNavigation());
			model.addAttribute("breadcrumbs", Collections.EMPTY_LIST);
		}

	}

	/**
	 * It's assumed that {@link BraravioNavigation#getChildren()} has been fetched.
	 * 
	 * @param navNodes
	 * @param navigation
	 * @param getChildern
	 *            if true child navigations are also retrive.
	 */
	private void getNavigation(List<BraravioNavigation> navNodes, List<NavigationData> navigation, boolean getChildern) {

		if (!CollectionUtils.isEmpty(navNodes)) {
			for (BraravioNavigation nav : navNodes) {
				// A denied node is skipped together with all its children.
				if (braravioUserGroupAccessEvaluatorService.isBraravioNavigationAccessibleToCurrentUser(nav)) {
					NavigationData data = getNavigationData(nav);

					// Children are taken only one level deep and only for nodes that have any;
					// each child is checked for access on its own, and the children list is not
					// sorted.
					if (getChildern && !data.isLast()) {
						List<NavigationData> children = new ArrayList<>();
						data.setChildren(children);
						for (BraravioNavigation child : nav.getChildren()) {
							if (braravioUserGroupAccessEvaluatorService.isBraravioNavigationAccessibleToCurrentUser(child)) {
								children.add(getNavigationData(child));
							}
						}
					}
					navigation.add(data);
				}
			}

			// sort
			navigation.sort(new Comparator<NavigationData>() {

				// Orders by priority descending, then by name ascending; e.g. priorities 5 and 2
				// put the 5 first, and equal priorities put "Admin" before "Users".
				@Override
				public int compare(NavigationData o1, NavigationData o2) {

					if (o1.getPriority() > o2.getPriority()) {
						return -1;
					}
					if (o1.getPriority() < o2.getPriority()) {
						return 1;
					}
					if (o1.getName().equals(o2.getName())) {
						return 0;
					} else {
						return o1.getName().compareTo(o2.getName());
					}
				}
			});
		}
	}

	/**
	 * Recurses up to the root before adding, so the list runs root first: for a chain A, B, C
	 * called with C it yields A, B, C.
	 */
	private void getBreadcrumbs(BraravioNavigation navigation, List<NavigationData> breadcrumbs) {

		if (null != navigation) {
			if (null != navigation.getParent()) {
				getBreadcrumbs(navigation.getParent(), breadcrumbs);
				breadcrumbs.add(getNavigationData(navigation));
			} else {
				breadcrumbs.add(getNavigationData(navigation));
			}
		}
	}

	private NavigationData getNavigationData(BraravioNavigation nav) {

		NavigationData data = new NavigationData();
		// uid and name are trimmed, so both must be set; last is true when the node has no
		// children.
		data.setUid(nav.getUid().trim());
		data.setName(nav.getName().trim());
		data.setFaIconClass(nav.getFaIconClass());
		data.setUrl(nav.getUrl());
		data.setDescription(nav.getDescription());
		data.setPriority(nav.getPriority());
		data.setLast(!CollectionUtils.isNotEmpty(nav.getChildren()));

		return data;
	}
}
