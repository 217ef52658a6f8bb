/*
 * Exercises the pages a signed-in admin sees through MockMvc with the ADMIN post-processor and
 * CSRF tokens, reading either the rendered HTML or the JSON answer. Tests that change the admin's
 * own name or password put the seeded values back in finally blocks. unseen() reads the
 * notification count from /notifications, so the notification test compares counts before and
 * after instead of relying on how many notifications exist already.
 */
package com.braravio.pages;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.braravio.AbstractBraravioTest;
import com.braravio.service.BraravioUserService;
import com.jayway.jsonpath.JsonPath;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The signed-in pages as admin: navigation, dashboards, the account forms and the notifications of the layout.
 * The principal is the user code, as BraravioAuthenticationProvider makes it.
 */
class SignedInPagesTest extends AbstractBraravioTest {

    @Autowired
    private BraravioUserService userService;

    /**
     * Builds the JSON post the account forms send, with the form values nested under fields, as
     * admin with a CSRF token.
     */
    private MockHttpServletRequestBuilder json(String url, String body) {
        return post(url).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).content(body)
                .with(ADMIN).with(csrf());
    }

    private int unseen() throws Exception {
        String answer = mockMvc.perform(post("/notifications").accept(MediaType.APPLICATION_JSON).with(ADMIN).with(csrf()))
                .andReturn().getResponse().getContentAsString();
        // A user without notifications gets no pagination.
        Map<String, Object> pagination = JsonPath.read(answer, "$.fields.notifications.pagination");
        // A null pagination counts as 0. Otherwise resultSize is read through Number, because
        // parsed JSON may hold it as Integer or Long.
        return pagination == null ? 0 : ((Number) pagination.get("resultSize")).intValue();
    }

    @Test
    void navigationByCodeShowsTilesAndBreadcrumbsAndSearchFindsByName() throws Exception {
        // The user management page is expected to show a breadcrumb link back to System, a tile
        // linking the user type page, and the User Groups tile.
        mockMvc.perform(get("/navigation").param("code", "_BraravioSystem_BraravioUserManagement").with(ADMIN))
                .andExpect(content().string(allOf(
                        containsString("<a href=\"/navigation?code=_BraravioSystem_BraravioSystem\">System</a>"),
                        containsString("href=\"/type?type=com.braravio.entity.BraravioUser\""),
                        containsString("User Groups"))));
        // The parent page in turn lists user management as a tile.
        mockMvc.perform(get("/navigation").param("code", "_BraravioSystem_BraravioSystem").with(ADMIN))
                .andExpect(content().string(containsString("href=\"/navigation?code=_BraravioSystem_BraravioUserManagement\"")));
        // The q parameter searches by name: 'User' finds the Users tile, and the empty-result text
        // is absent.
        mockMvc.perform(get("/navigation").param("q", "User").with(ADMIN))
                .andExpect(content().string(allOf(containsString("</i> Users</b>"), not(containsString("Nothing found.")))));
    }

    @Test
    void dashboardShowsItsPanelWithTheUrlTemplateProcessedAndAnUnknownCodeTheErrorPage() throws Exception {
        String code = "pages-dash-" + System.nanoTime();
        // The panel URL is a template over starttime and endtime. A relative range of 1 hour gives
        // 3600 × 1000 = 3,600,000 ms, which must appear in the src. The FreeMarker ?c built-in
        // prints the number without grouping separators.
        String panel = create("com.braravio.entity.BraravioPanel", "{\"code\":\"" + code + "\",\"active\":\"true\","
                + "\"dateRangeType\":\"Relative\",\"range\":\"1\",\"rangeUnit\":\"Hours\",\"css\":\"pages-panel\","
                + "\"style\":\"height:99px\",\"URL\":\"/chart?span=${(endtime-starttime)?c}\"}");
        // The dashboard is tied to admingroup, the admin's group. Panels and groups are given as
        // lists of pk strings.
        create("com.braravio.entity.BraravioDashboard", "{\"code\":\"" + code + "\",\"name\":\"Pages dashboard\","
                + "\"active\":\"true\",\"panels\":[\"" + panel + "\"],\"groups\":[\""
                + userService.getUserGroup("admingroup").getPk() + "\"]}");

        mockMvc.perform(get("/dashboard/" + code).with(ADMIN)).andExpect(content().string(allOf(
                containsString("Pages dashboard"),
                containsString("class=\"dashboard-panel pages-panel\" style=\"height:99px\" src=\"/chart?span=3600000\""))));
        // An unknown code renders the error text in the page instead of failing the request.
        mockMvc.perform(get("/dashboard/no-such-" + code).with(ADMIN))
                .andExpect(content().string(containsString("Unable to find with dashboard with code 'no-such-" + code)));
    }

    @Test
    void accountDetailsChangeTheNameTheLayoutShows() throws Exception {
        try {
            // The layout's account-name is expected to show the first and last name joined by one
            // space, so the empty middle name adds nothing between them.
            mockMvc.perform(json("/user/details", "{\"fields\":{\"firstName\":\"Pagesfirst\",\"middleName\":\"\",\"lastName\":\"Pageslast\"}}"))
                    .andExpect(jsonPath("$.fields.status").value("success"));
            mockMvc.perform(get("/navigation").with(ADMIN))
                    .andExpect(content().string(containsString("<span id=\"account-name\">Pagesfirst Pageslast</span>")));
        } finally {
            // Restores the seeded first name Administrator and clears the middle and last names
            // with null.
            mockMvc.perform(json("/user/details", "{\"fields\":{\"firstName\":\"Administrator\",\"middleName\":null,\"lastName\":null}}"));
        }
    }

    @Test
    void passwordChangesOnlyWithTheRightOldPasswordThenLoginUsesTheNewOne() throws Exception {
        try {
            // A wrong old password is refused with a message and changes nothing. The next call,
            // which gives the seeded braravio as the old password, succeeds.
            mockMvc.perform(json("/user/password", "{\"fields\":{\"password\":\"wrong\",\"new_password\":\"pages-new\",\"re_password\":\"pages-new\"}}"))
                    .andExpect(jsonPath("$.fields.message").value("Old Password is incorrect!"));
            mockMvc.perform(json("/user/password", "{\"fields\":{\"password\":\"braravio\",\"new_password\":\"pages-new\",\"re_password\":\"pages-new\"}}"))
                    .andExpect(jsonPath("$.fields.status").value("success"));
            // After the change, the old password fails form login with a redirect to
            // /login?autherror, and login() with the new password must succeed.
            mockMvc.perform(post("/login").param("username", "admin").param("password", "braravio").with(csrf()))
                    .andExpect(redirectedUrl("/login?autherror"));
            login("admin", "pages-new");
        } finally {
            // Other test classes log in as admin with the seeded password.
            mockMvc.perform(json("/user/password", "{\"fields\":{\"password\":\"pages-new\",\"new_password\":\"braravio\",\"re_password\":\"braravio\"}}"));
        }
    }

    @Test
    void notificationsCountTheUnseenOnesAndOneIsMarkedSeen() throws Exception {
        // Counts are relative to before, because the admin may already hold unseen notifications;
        // the two notifications created here add 2.
        int before = unseen();
        String admin = String.valueOf(userService.getUser("admin").getPk());
        String message = "pages-note-" + System.nanoTime();
        String pk = create("com.braravio.entity.BraravioNotification", "{\"user\":[\"" + admin + "\"],\"message\":\"" + message + "\"}");
        create("com.braravio.entity.BraravioNotification", "{\"user\":[\"" + admin + "\"],\"message\":\"" + message + "-2\"}");
        assertThat(unseen()).isEqualTo(before + 2);
        // The layout shows the same count in notifications-count and lists each message after its
        // data-pk.
        mockMvc.perform(get("/navigation").with(ADMIN)).andExpect(content().string(allOf(
                containsString("id=\"notifications-count\">" + (before + 2) + "<"),
                containsString("data-pk=\"" + pk + "\">" + message + " "))));

        // Marking one notification seen by its pk lowers the count by exactly one.
        mockMvc.perform(post("/notifications/seen").param("pk", pk).accept(MediaType.APPLICATION_JSON).with(ADMIN).with(csrf()))
                .andExpect(jsonPath("$.fields.status").value("success"));
        assertThat(unseen()).isEqualTo(before + 1);
        // The JsonPath filter picks the result whose pk equals the marked one, and value(true)
        // checks its seen flag.
        mockMvc.perform(post("/notifications").accept(MediaType.APPLICATION_JSON).with(ADMIN).with(csrf()))
                .andExpect(jsonPath("$.fields.notifications.results[?(@.pk == " + pk + ")].seen").value(true));
    }
}
