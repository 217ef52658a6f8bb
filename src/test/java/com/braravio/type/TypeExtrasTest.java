package com.braravio.type;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.braravio.AbstractBraravioTest;
import com.braravio._form.action.BraravioEntityAction;
import com.braravio.entity.BraravioNavigation;
import com.jayway.jsonpath.JsonPath;

import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * What the type pages offer besides the CRUD: references picked through use-selected, attachments, the text editor,
 * form actions and the schema cache purge, as the logged-in admin.
 */
class TypeExtrasTest extends AbstractBraravioTest {

    private static final String NAVIGATION = "com.braravio.entity.BraravioNavigation";
    private static final String USER = "com.braravio.entity.BraravioUser";
    private static final String SCHEMA = "com.braravio.entity.BraravioEntitySchema";

    /** An action bean as an application built on the platform would define one. */
    @TestConfiguration
    static class ActionConfiguration {
        @Bean
        BraravioEntityAction<BraravioNavigation> typeExtrasTestAction() {
            return (navigation, schema) -> "Ran on " + navigation.getUid() + " of " + schema.getTypeName();
        }
    }

    private MockHttpSession session;

    @BeforeEach
    void login() throws Exception {
        session = login("admin", "braravio");
    }

    private ResultActions perform(MockHttpServletRequestBuilder request) throws Exception {
        return mockMvc.perform(request.session(session).with(csrf()).accept(MediaType.APPLICATION_JSON));
    }

    private String read(ResultActions answer, String path) throws Exception {
        return JsonPath.read(answer.andReturn().getResponse().getContentAsString(), path).toString();
    }

    /** The pk of the first item of the type whose row has this column value. */
    private String pk(String type, String column, String value) throws Exception {
        List<String> pks = JsonPath.read(perform(post("/type/reference-select").param("type", type)).andReturn().getResponse()
                .getContentAsString(), "$.fields.content[?(@.row['" + column + "'] == '" + value + "')].pk");
        return pks.get(0);
    }

    private String saveNavigation(String uid, String more) throws Exception {
        return read(perform(multipart("/type/save").param("type", NAVIGATION).param("newForm", "true").param("formData",
                "{\"fields\":{\"uid\":\"" + uid + "\",\"name\":\"" + uid + "\",\"url\":\"/navigation\",\"priority\":\"1\"" + more + "}}")),
                "$.fields.id");
    }

    private String key(String pk, String attribute) throws Exception {
        return read(perform(post("/encrypt").contentType(MediaType.APPLICATION_JSON)
                .content("{\"params\":{\"pk\":\"" + pk + "\",\"attribute\":\"" + attribute + "\"}}")), "$.fields.key");
    }

    @Test
    void pickedReferencesAreShownThroughUseSelectedSavedAndRefreshed() throws Exception {
        String system = pk(NAVIGATION, "uid", "_BraravioSystem_BraravioSystem");
        String users = pk(NAVIGATION, "uid", "_BraravioSystem_BraravioUser");
        perform(multipart("/type/use-selected").param("type", NAVIGATION).param("formData", "{\"fields\":{\"parentType\":"
                + "\"com.braravio.entity.BraravioUserGroup\",\"attribute\":\"navigations\",\"pks\":[\"" + system + "\",\"" + users + "\"]}}"))
                .andExpect(jsonPath("$.fields.content").value(allOf(containsString("<tr data-pk=\"" + system + "\">"),
                        containsString("<tr data-pk=\"" + users + "\">"), containsString("_BraravioSystem_BraravioUser"))));
        String pk = saveNavigation("typeExtrasChild", ",\"parent\":[\"" + users + "\"]");
        perform(post("/type/reference-refresh").param("type", NAVIGATION).param("pk", pk).param("attribute", "parent"))
                .andExpect(jsonPath("$.fields.content").value(containsString("<tr data-pk=\"" + users + "\">")));
        perform(post("/type/hierarchy").param("type", NAVIGATION)).andExpect(jsonPath("$.fields.hierarchy[0].key").value(NAVIGATION));
    }

    @Test
    void anImageIsUploadedDownloadedByteForByteAndRemovedAndATooLargeOneIsRefused() throws Exception {
        String admin = pk(USER, "code", "admin");
        byte[] image = new byte[3 * 1024 + 7];
        new Random(6).nextBytes(image);
        perform(multipart("/type/save").file(new MockMultipartFile("image", "me.png", "image/png", image)).param("type", USER)
                .param("newForm", "false").param("pk", admin).param("formData", "{\"fields\":{}}"))
                .andExpect(jsonPath("$.fields.message").value("Item successfully update!"));
        perform(post("/type/form").param("type", USER).param("pk", admin).param("newForm", "false"))
                .andExpect(jsonPath("$.fields.content").value(allOf(containsString("class=\"image-preview\""),
                        containsString("data-action=\"download-attachment\""))));
        byte[] downloaded = mockMvc.perform(get("/type/download-attachment").param("type", USER).param("params", key(admin, "image"))
                .session(session)).andExpect(header().string("Content-Type", "image/png")).andReturn().getResponse().getContentAsByteArray();
        assertArrayEquals(image, downloaded);

        perform(post("/type/remove-attachment").param("type", USER).param("pk", admin).param("attribute", "image"))
                .andExpect(jsonPath("$.fields.message").value("Attachment removed successfully!"));
        perform(post("/type/form").param("type", USER).param("pk", admin).param("newForm", "false"))
                .andExpect(jsonPath("$.fields.content").value(not(containsString("download-attachment"))));

        perform(multipart("/type/save").file(new MockMultipartFile("image", "big.png", "image/png", new byte[1100 * 1024]))
                .param("type", USER).param("newForm", "false").param("pk", admin).param("formData", "{\"fields\":{}}"))
                .andExpect(jsonPath("$.fields.exception.message").value(
                        "Image size is 1.1 MB. Maximum image size allowed is : 1.0 MB. Please select a smaller size image!"));
    }

    @Test
    void theEditorPageLoadsAndSavesATextAttribute() throws Exception {
        String pk = saveNavigation("typeExtrasEditor", ",\"description\":\"before\"");
        mockMvc.perform(get("/type/editor").param("type", NAVIGATION).param("params", key(pk, "description")).session(session))
                .andExpect(content().string(allOf(containsString("id=\"editor-form\""), containsString("data-attribute=\"description\""),
                        containsString("data-pk=\"" + pk + "\""))));
        perform(post("/type/editor").param("type", NAVIGATION).param("attribute", "description").param("pk", pk)
                .contentType(MediaType.APPLICATION_JSON).content("{\"fields\":{\"pageContent\":\"after\\n  edited\"}}"))
                .andExpect(jsonPath("$.fields.message").value("Saved successfully!"));
        perform(post("/type/editor-content").param("type", NAVIGATION).param("attribute", "description").param("pk", pk))
                .andExpect(jsonPath("$.fields.content").value("after\n  edited"));
    }

    @Test
    void aFormActionRunsItsBeanAndAnUnknownBeanAnswersTheError() throws Exception {
        String pk = saveNavigation("typeExtrasAction", "");
        perform(post("/type/execute-action").param("type", NAVIGATION).param("pk", pk).param("beanId", "typeExtrasTestAction"))
                .andExpect(jsonPath("$.fields.message").value("Ran on typeExtrasAction of " + NAVIGATION));
        perform(post("/type/execute-action").param("type", NAVIGATION).param("pk", pk).param("beanId", "noSuchTypeExtrasAction"))
                .andExpect(jsonPath("$.fields.exception.message").value("Exception occured while loading bean: noSuchTypeExtrasAction"))
                .andExpect(jsonPath("$.fields.exception.cause.message").value("No bean named 'noSuchTypeExtrasAction' available"));
    }

    @Test
    void theEntitySchemasPageOffersTheCachePurge() throws Exception {
        mockMvc.perform(get("/type").param("type", SCHEMA).session(session))
                .andExpect(content().string(containsString("data-action=\"purge-cache\"")));
        perform(post("/type/entity-cache-purge").param("type", SCHEMA))
                .andExpect(jsonPath("$.fields.content").value("Entity Cache Purged Successfully!"));
    }
}
