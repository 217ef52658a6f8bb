/*
 * Builds the view model for one dashboard. It finds an active dashboard by trimmed code, then
 * grants access if the session user is listed directly or shares a user group with the dashboard.
 * Next it renders each usable panel URL as a Freemarker template, with starttime and endtime in
 * epoch milliseconds. Finally it adds the name, the panels and a Grafana URL to the model.
 * BraravioExceptions are logged and rethrown unchanged; any other exception is logged and wrapped
 * with the dashboard code.
 */
package com.braravio.service.impl;

import com.braravio.data.PanelData;
import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioDashboard;
import com.braravio.entity.BraravioPanel;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.BraravioUserGroup;
import com.braravio.entity.enums.BraravioDateRangeType;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioDashboardService;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.service.BraravioPropertyService;
import com.braravio.utility.service.BraravioFreemakerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;

@Service("cabin4jDashboardService")
public class DefaultBraravioDashboardService implements BraravioDashboardService{

	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioDashboardService.class);

	/**
	 * Falls back to "#" when the property is not configured.
	 */
	@Value("${grafana.url:#}")
	private String grafanaUrl;

	@Autowired
	private BraravioDataAccessService braravioDataAccessService;

	@Autowired
	private BraravioSecurityService braravioSecurityService;

	@Autowired
	private BraravioFreemakerService braravioFreemakerService;
	
	@Autowired
	private BraravioPropertyService braravioPropertyService;
	
	@Override
	public void getDashboard(String code, Model model) {
		// Checked before the try, so a blank code is thrown without being logged.
		if(StringUtils.isBlank(code)) {
			throw new BraravioException("Dashboard code cannot be blank!");
		}
		BraravioUser sessionuser = braravioSecurityService.getCurrentUserInSession();
		try {
			List<SearchParams> params = new ArrayList<>();
			params.add(new SearchParams("code","equals",code.trim()));
			params.add(new SearchParams("active","equals",true));
			SearchResult<BraravioDashboard> searchResult = braravioDataAccessService.loadAll(params, BraravioDashboard.class, -1, -1);
			if(null==searchResult||CollectionUtils.isEmpty(searchResult.getResults())) {
				throw new BraravioException("Unable to find with dashboard with code '"+code+"'.");
			}
			// When several active dashboards share the code, only the first result is used.
			BraravioDashboard dashboard = searchResult.getResults().get(0);
			// Access is granted if the session user is listed directly or shares a group with the dashboard
			boolean flag = false;
			if(CollectionUtils.isNotEmpty(dashboard.getUsers())) {
				for(BraravioUser user : dashboard.getUsers()) {
					if(null!=user && user.getCode().equals(sessionuser.getCode())) {
						flag = true;
						break;
					}
				}
			}
			// Group matching runs only when no direct user match was found and both sides have
			// groups.
			if(!flag&&CollectionUtils.isNotEmpty(dashboard.getGroups())&&CollectionUtils.isNotEmpty(sessionuser.getUserGroups())) {
				// The label lets the first matching group exit both loops at once.
				out: for(BraravioUserGroup group : dashboard.getGroups()) {
					if(null!=group) {
						for(BraravioUserGroup ug : sessionuser.getUserGroups()) {
							if(null!=ug&&ug.getCode().equals(group.getCode())) {
								flag = true;
								break out;
							}
						}
					}
				}
			}
			// A dashboard with neither users nor groups assigned is denied to everyone.
			if(!flag) {
				throw new BraravioException("Current session user does not have permission to view the dashboard '"+code+"'.");
			}
			List<PanelData> panels = new ArrayList<>();
			if(CollectionUtils.isNotEmpty(dashboard.getPanels())) {
				for(BraravioPanel panel : dashboard.getPanels()) {
					// Null or inactive panels, and panels with a blank URL, are skipped and
					// produce no PanelData.
					if(null!=panel&&panel.isActive()&&StringUtils.isNotBlank(panel.getURL())) {
						Long starttime = null;
						Long endtime = null;
						// Absolute panels use their stored start and end times. Other range types
						// that are neither Absolute nor Relative leave both values null in the
						// template context.
						if(BraravioDateRangeType.Absolute.equals(panel.getDateRangeType())) {
							starttime = panel.getStarttime().getTime();
							endtime = panel.getEndtime().getTime();
						}
						
						// Relative panels end now and start range units earlier, e.g. range 2 with
						// unit Hours starts 7,200,000 ms before the current time.
						if(BraravioDateRangeType.Relative.equals(panel.getDateRangeType())) {
							endtime = System.currentTimeMillis();
							// The unit's string form must exactly match a case in convert;
							// otherwise the offset is 0 and start equals end.
							starttime = endtime-convert(panel.getRange(),panel.getRangeUnit().toString());
						}
						Map<String,Object> context = new HashMap<>();
						context.put("starttime", starttime);
						context.put("endtime", endtime);
						panels.add(new PanelData(braravioFreemakerService.processTemplateFromString(context, panel.getURL()), panel.getCss(), panel.getStyle()));
					}
				}
			}
			model.addAttribute("dashboardName", dashboard.getName());
			model.addAttribute("panels", panels);
			// A non-blank stored property wins over the injected value and is trimmed.
			String value = braravioPropertyService.getValue("grafana.url");
			if(StringUtils.isNotBlank(value)){
				model.addAttribute("grafanaUrl", value.trim());
			}else{
				model.addAttribute("grafanaUrl", this.grafanaUrl);
			}
			
		}catch(BraravioException e) {
			// Rethrown as is, so exceptions raised above are not wrapped a second time by the
			// generic handler.
			LOG.error(e.getMessage(),e);
			throw e;
		}catch(Exception e) {
			LOG.error("Exception occurred while searching for dashboard with code '{}'.", code,e);
			throw new BraravioException("Exception occurred while searching for dashboard with code '"+code+"'.", e);
		}
	}
	
	/**
	 * Converts a range in the given unit to milliseconds; unknown units give 0.
	 */
	private static long convert(int value,
			String unit)
	{
		switch(unit)
		{
		case "Days":
			// The long literals force long arithmetic, so 30 days gives 2,592,000,000 ms instead
			// of overflowing int's 2,147,483,647.
			return value*1000l*60l*60l*24l;
		case "Hours":
			return value*1000l*60l*60l;
		case "Minutes":
			return value*1000l*60l;
		case "Seconds":
			return value*1000l;
		}
		// An unrecognised unit yields a zero-length window.
		return 0l;
	}
}
