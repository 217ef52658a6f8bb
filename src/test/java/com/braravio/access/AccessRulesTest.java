/*
 * Checks URL permits, per-type entity access and entity filters by sending the same requests as
 * CLERK and as ADMIN. A refused request answers with an empty body, so each refusal is asserted as
 * empty content, and the admin call on the same endpoint shows what a granted answer looks like.
 * The filter test creates a filter for admingroup, checks that it narrows the notification list,
 * and removes it in a finally block so the tests that follow see the full list again.
 */
package com.braravio.access;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.braravio.service.BraravioHelperService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

class AccessRulesTest extends AbstractAccessTest {

    /** No stored user: the interceptors decide on the authorities alone, before any user lookup. */
    private static final RequestPostProcessor CLERK = as("acc-clerk", "acc-clerks");

    @Autowired
    private BraravioHelperService braravioHelperService;

    @Test
    void urlPermitRefusesAUserWithoutItsGroupAndLetsAdminThrough() throws Exception {
        // the seeded permit "/import" is held by admingroup only; a refusal is an empty answer
        mockMvc.perform(multipart("/import").param("channel", "console").param("input", "").with(CLERK).with(csrf()))
                .andExpect(content().string(""));
        // The input is empty, so a granted import has nothing to log and answers with an empty
        // logs array.
        mockMvc.perform(multipart("/import").param("channel", "console").param("input", "").with(ADMIN).with(csrf()))
                .andExpect(jsonPath("$.logs").isEmpty());
    }

    @Test
    void typeWithoutEntityAccessIsRefusedForListAndUpdate() throws Exception {
        // System.nanoTime() makes the code unique on each run, so repeated runs never clash on an
        // existing property code.
        String pk = create(PROPERTY, "{\"code\":\"acc.access." + System.nanoTime() + "\",\"value\":\"v1\"}");

        mockMvc.perform(post("/type/reference-select").param("type", PROPERTY).with(CLERK).with(csrf()))
                .andExpect(content().string(""));
        // The clerk's update is refused the same way as the list, with an empty body.
        save(CLERK, PROPERTY, pk, "{\"value\":\"v2\"}").andExpect(content().string(""));

        // The admin list still shows v1, which proves that the refused update wrote nothing.
        mockMvc.perform(post("/type/reference-select").param("type", PROPERTY).with(ADMIN).with(csrf()))
                .andExpect(jsonPath("$.fields.content[?(@.pk == '" + pk + "')].row.value").value("v1"));
    }

    @Test
    void entityFilterNarrowsTheListOfItsGroup() throws Exception {
        String keep = "acc-filter-keep-" + System.nanoTime();
        String kept = create(NOTIFICATION, "{\"message\":\"" + keep + "\"}");
        String hidden = create(NOTIFICATION, "{\"message\":\"acc-filter-hide-" + System.nanoTime() + "\"}");
        assertThat(list(NOTIFICATION)).contains(kept, hidden);

        // The filter refers to the notification schema by its pk, sent as a one-element reference
        // array.
        String schema = String.valueOf(braravioHelperService.entitySchema(NOTIFICATION).getPk());
        String group = list("com.braravio.entity.BraravioUserGroup").get(0); // admingroup, the only group
        // The query is JSON carried inside a JSON string, hence the doubled escaping; it keeps
        // only notifications whose message equals keep exactly.
        String filter = create("com.braravio.entity.BraravioEntityFilter", "{\"schema\":[\"" + schema
                + "\"],\"userGroups\":[\"" + group + "\"],\"active\":\"true\",\"query\":"
                + "\"{\\\"params\\\":[{\\\"field\\\":\\\"message\\\",\\\"comparator\\\":\\\"equals\\\",\\\"value\\\":\\\"" + keep + "\\\"}]}\"}");
        // The filter is removed in finally, so a failed assertion still leaves the notification
        // list unfiltered for the tests that follow.
        try {
            assertThat(list(NOTIFICATION)).containsExactly(kept);
        } finally {
            remove("com.braravio.entity.BraravioEntityFilter", filter);
        }
        // After the removal both notifications are listed again, which shows that the filter alone
        // did the narrowing.
        assertThat(list(NOTIFICATION)).contains(kept, hidden);
    }
}
