/*
 * Tests the /type endpoints behind the type page: search, form, save, clone, remove and the save
 * validator, each sent as admin with a CSRF token. search posts a JSON query of field, comparator
 * and value conditions with optional paging. form opens an existing item by pk, or a clone of it.
 * Assertions read the JSON content and pagination, or the rendered HTML.
 */
package com.braravio.type;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.braravio.AbstractBraravioTest;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/** The /type endpoints the type page drives, as admin (principal = user code, authorities = group codes). */
class TypePageTest extends AbstractBraravioTest {

    private static final String NAVIGATION = "com.braravio.entity.BraravioNavigation";
    private static final String PROPERTY = "com.braravio.entity.BraravioProperty";

    private ResultActions search(String type, String query) throws Exception {
        return mockMvc.perform(multipart("/type/results").param("type", type).param("query", query)
                .accept(MediaType.APPLICATION_JSON).with(ADMIN).with(csrf()));
    }

    /**
     * newForm false opens the stored item; clone true is checked to give a new form filled with
     * the item's values.
     */
    private ResultActions form(String type, String pk, boolean clone) throws Exception {
        return mockMvc.perform(post("/type/form").param("type", type).param("pk", pk).param("newForm", "false")
                .param("clone", String.valueOf(clone)).with(ADMIN).with(csrf()));
    }

    /**
     * Besides the JSON searches, the test loads the page itself with pageSize 5 and currentPage 2.
     * data-current-page echoes the page, and parent:name is a column showing a nested reference's
     * name.
     */
    @Test
    void searchWithTwoConditionsNarrowsThePagedList() throws Exception {
        create(PROPERTY, "{\"code\":\"type.test.search.keep\",\"value\":\"keep\"}");
        create(PROPERTY, "{\"code\":\"type.test.search.drop\",\"value\":\"drop\"}");
        // Both conditions must hold. Code containing type.test.search matches both new items, and
        // value starting with ke matches only keep, so resultSize is 1.
        search(PROPERTY, "{\"params\":[{\"field\":\"code\",\"comparator\":\"anywhere\",\"value\":\"type.test.search\"},"
                + "{\"field\":\"value\",\"comparator\":\"starts with\",\"value\":\"ke\"}],\"pageSize\":10,\"currentPage\":1,\"table\":true}")
                .andExpect(jsonPath("$.fields.pagination.resultSize").value(1))
                .andExpect(jsonPath("$.fields.content").value(allOf(containsString("type.test.search.keep"), not(containsString(".drop")))));
        // a condition without a value is left out, so the search lists every item
        search(PROPERTY, "{\"params\":[{\"field\":\"code\",\"comparator\":\"equals\",\"value\":null}],\"table\":true}")
                .andExpect(jsonPath("$.fields.content").value(allOf(containsString("type.test.search.keep"), containsString(".drop"))));
        // The page itself: the search wrapper, its rows, and the paging of the model.
        mockMvc.perform(get("/type").param("type", NAVIGATION).param("pageSize", "5").param("currentPage", "2").with(ADMIN))
                .andExpect(content().string(allOf(containsString("class=\"type-search\""), containsString("data-current-page=\"2\""),
                        containsString("data-column=\"parent:name\""), containsString("<tr data-pk="))));
    }

    @Test
    void nullNestedReferenceKeepsItsColumnAndEntityFilterSearchesUserGroups() throws Exception {
        // The root navigation has no parent: its cell still sits under the column "parent:name".
        List<Map<String, String>> rows = items(NAVIGATION, "$.fields.content[?(@.row.uid == '_BraravioSystem_BraravioSystem')].row");
        // The lookup returns "" rather than null, so the key is present with an empty value.
        assertEquals("", rows.get(0).get("parent:name"));
        // The entity filter type page renders a search field for its userGroups attribute.
        mockMvc.perform(get("/type").param("type", "com.braravio.entity.BraravioEntityFilter").with(ADMIN))
                .andExpect(content().string(containsString("data-field=\"userGroups\"")));
    }

    @Test
    void createThenUpdateThroughSave() throws Exception {
        String parent = pk(NAVIGATION, "uid", "_BraravioSystem_BraravioCoreSystemSetup");
        // A null pk makes the save create a new item. The parent reference is a list of one pk,
        // and children is an empty list.
        String pk = id(save(ADMIN, NAVIGATION, null, "{\"uid\":\"typeTestCreate\",\"name\":\"Type Test\",\"priority\":\"5\","
                + "\"url\":\"/type?type=x\",\"parent\":[\"" + parent + "\"],\"children\":[]}")
                .andExpect(jsonPath("$.fields.message").value("Item successfully saved!")));
        // The update sends only name and priority, yet the form still shows the parent row, so
        // fields left out of the JSON keep their stored values.
        save(ADMIN, NAVIGATION, pk, "{\"name\":\"Type Test Edited\",\"priority\":\"7\"}")
                .andExpect(jsonPath("$.fields.message").value("Item successfully update!"));
        form(NAVIGATION, pk, false).andExpect(jsonPath("$.fields.content").value(allOf(
                containsString("value=\"Type Test Edited\""), containsString("value=\"7\""), containsString("<tr data-pk=\"" + parent + "\">"))));
    }

    @Test
    void cloneOpensANewFormWithTheValues() throws Exception {
        String pk = create(PROPERTY, "{\"code\":\"type.test.clone\",\"value\":\"cloned value\"}");
        // The clone form has an empty data-pk and data-new true while holding the copied value.
        form(PROPERTY, pk, true).andExpect(jsonPath("$.fields.content").value(allOf(containsString("data-pk=\"\" data-new=\"true\""),
                containsString("value=\"cloned value\""))));
        // a pk that matches no item opens an empty form, which a save then stores as a new item
        form(PROPERTY, "987654321", false).andExpect(jsonPath("$.fields.content").value(containsString("name=\"code\"")));
    }

    @Test
    void deleteOneAndSeveral() throws Exception {
        String one = create(PROPERTY, "{\"code\":\"type.test.delete.one\"}");
        String two = create(PROPERTY, "{\"code\":\"type.test.delete.two\"}");
        String three = create(PROPERTY, "{\"code\":\"type.test.delete.three\"}");
        // A single remove answers in the singular. remove-multiple takes the pks as one
        // comma-separated parameter and answers in the plural, and the search afterwards finds
        // none of the three.
        mockMvc.perform(post("/type/remove").param("type", PROPERTY).param("pk", one).accept(MediaType.APPLICATION_JSON).with(ADMIN).with(csrf()))
                .andExpect(jsonPath("$.fields.message").value("Item successfully deleted."));
        mockMvc.perform(post("/type/remove-multiple").param("type", PROPERTY).param("pks", two + "," + three)
                .accept(MediaType.APPLICATION_JSON).with(ADMIN).with(csrf()))
                .andExpect(jsonPath("$.fields.message").value("Items successfully deleted."));
        search(PROPERTY, "{\"params\":[{\"field\":\"code\",\"comparator\":\"starts with\",\"value\":\"type.test.delete\"}],\"table\":true}")
                .andExpect(jsonPath("$.fields.pagination.resultSize").value(0));
    }

    @Test
    void aSaveTheValidatorRefusesAnswersItsMessage() throws Exception {
        // Finds the property type's schema by typeName. A tableConfig entry naming an attribute
        // the type lacks makes the save answer with an exception that names it.
        String schema = pk("com.braravio.entity.BraravioEntitySchema", "typeName", PROPERTY);
        save(ADMIN, "com.braravio.entity.BraravioEntitySchema", schema, "{\"tableConfig\":[\"code\",\"nosuchcolumn\"]}")
                .andExpect(jsonPath("$.fields.exception.message").value("Attribute: nosuchcolumn is not valid table attribute!"));
    }
}
