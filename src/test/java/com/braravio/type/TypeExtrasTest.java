/*
 * Covers what the type page endpoints offer besides create, read, update and delete, sending each
 * request as the admin and checking the JSON content or the HTML. A @TestConfiguration adds a
 * BraravioEntityAction bean, so /type/execute-action has something to run by bean id.
 * saveNavigation creates navigation items with a uid, name, url and priority, plus any extra JSON
 * fields. The cache test renames a form tab and renames it back, purging after each step so the
 * restored name is what later forms read.
 */
package com.braravio.type;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.braravio.AbstractBraravioTest;
import com.braravio._form.action.BraravioEntityAction;
import com.braravio.entity.BraravioNavigation;

import java.util.Random;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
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
        /**
         * Spring names the bean after this method, typeExtrasTestAction, which is the beanId the
         * action test posts. The string the lambda returns comes back as the message.
         */
        @Bean
        BraravioEntityAction<BraravioNavigation> typeExtrasTestAction() {
            return (navigation, schema) -> "Ran on " + navigation.getUid() + " of " + schema.getTypeName();
        }
    }

    /**
     * The extra JSON is appended after priority, so it must start with a comma, as the callers'
     * parent and description fragments do; an empty string adds nothing.
     */
    private String saveNavigation(String uid, String more) throws Exception {
        return create(NAVIGATION, "{\"uid\":\"" + uid + "\",\"name\":\"" + uid + "\",\"url\":\"/navigation\",\"priority\":\"1\"" + more + "}");
    }

    @Test
    void pickedReferencesAreShownThroughUseSelectedSavedAndRefreshed() throws Exception {
        String system = pk(NAVIGATION, "uid", "_BraravioSystem_BraravioSystem");
        String users = pk(NAVIGATION, "uid", "_BraravioSystem_BraravioUser");
        // use-selected renders the picked pks as reference rows for the named parent type and
        // attribute, here two navigations picked for a user group's navigations. Each row carries
        // its pk and shows the uid.
        send(multipart("/type/use-selected").param("type", NAVIGATION).param("formData", "{\"fields\":{\"parentType\":"
                + "\"com.braravio.entity.BraravioUserGroup\",\"attribute\":\"navigations\",\"pks\":[\"" + system + "\",\"" + users + "\"]}}"))
                .andExpect(jsonPath("$.fields.content").value(allOf(containsString("<tr data-pk=\"" + system + "\">"),
                        containsString("<tr data-pk=\"" + users + "\">"), containsString("_BraravioSystem_BraravioUser"))));
        // The saved parent reference is read back through reference-refresh, which renders the
        // stored rows of that attribute for the item.
        String pk = saveNavigation("typeExtrasChild", ",\"parent\":[\"" + users + "\"]");
        send(post("/type/reference-refresh").param("type", NAVIGATION).param("pk", pk).param("attribute", "parent"))
                .andExpect(jsonPath("$.fields.content").value(containsString("<tr data-pk=\"" + users + "\">")));
        // The hierarchy answer starts with the type itself as its first key.
        send(post("/type/hierarchy").param("type", NAVIGATION)).andExpect(jsonPath("$.fields.hierarchy[0].key").value(NAVIGATION));
    }

    @Test
    void anImageIsUploadedDownloadedByteForByteAndRemovedAndATooLargeOneIsRefused() throws Exception {
        String admin = pk(USER, "code", "admin");
        // 3 × 1024 + 7 = 3079 bytes of random data. The fixed seed 6 gives the same bytes on every
        // run, and the download must match them exactly.
        byte[] image = new byte[3 * 1024 + 7];
        new Random(6).nextBytes(image);
        // The save sends an empty fields map and only the image file, so only the admin user's
        // attachment changes.
        send(multipart("/type/save").file(new MockMultipartFile("image", "me.png", "image/png", image)).param("type", USER)
                .param("newForm", "false").param("pk", admin).param("formData", "{\"fields\":{}}"))
                .andExpect(jsonPath("$.fields.message").value("Item successfully update!"));
        send(post("/type/form").param("type", USER).param("pk", admin).param("newForm", "false"))
                .andExpect(jsonPath("$.fields.content").value(allOf(containsString("class=\"image-preview\""),
                        containsString("data-action=\"download-attachment\""))));
        // The key is sent with session(), because the editor test shows that a key fails outside
        // its own session. The content type comes back as uploaded.
        byte[] downloaded = mockMvc.perform(get("/type/download-attachment").param("type", USER).param("params", key(admin, "image"))
                .session(session())).andExpect(header().string("Content-Type", "image/png")).andReturn().getResponse().getContentAsByteArray();
        assertArrayEquals(image, downloaded);

        send(post("/type/remove-attachment").param("type", USER).param("pk", admin).param("attribute", "image"))
                .andExpect(jsonPath("$.fields.message").value("Attachment removed successfully!"));
        send(post("/type/form").param("type", USER).param("pk", admin).param("newForm", "false"))
                .andExpect(jsonPath("$.fields.content").value(not(containsString("download-attachment"))));

        // 1100 × 1024 = 1,126,400 bytes, against a limit the message gives as 1.0 MB. The save
        // answers with the exception message instead of updating.
        send(multipart("/type/save").file(new MockMultipartFile("image", "big.png", "image/png", new byte[1100 * 1024]))
                .param("type", USER).param("newForm", "false").param("pk", admin).param("formData", "{\"fields\":{}}"))
                .andExpect(jsonPath("$.fields.exception.message").value(
                        "Image size is 1.1 MB. Maximum image size allowed is : 1.0 MB. Please select a smaller size image!"));
    }

    @Test
    void theEditorPageLoadsAndSavesATextAttributeAndAnotherSessionsKeyGivesTheErrorPage() throws Exception {
        String pk = saveNavigation("typeExtrasEditor", ",\"description\":\"before\"");
        // The editor page is opened with a key for the pk and the description attribute, and it
        // carries both as data attributes for the save that follows.
        mockMvc.perform(get("/type/editor").param("type", NAVIGATION).param("params", key(pk, "description")).session(session()))
                .andExpect(content().string(allOf(containsString("id=\"editor-form\""), containsString("data-attribute=\"description\""),
                        containsString("data-pk=\"" + pk + "\""))));
        // The save sends the text as fields.pageContent. editor-content returns the newline and
        // the two leading spaces unchanged, so the text is stored exactly as sent.
        send(post("/type/editor").param("type", NAVIGATION).param("attribute", "description").param("pk", pk)
                .contentType(MediaType.APPLICATION_JSON).content("{\"fields\":{\"pageContent\":\"after\\n  edited\"}}"))
                .andExpect(jsonPath("$.fields.message").value("Saved successfully!"));
        send(post("/type/editor-content").param("type", NAVIGATION).param("attribute", "description").param("pk", pk))
                .andExpect(jsonPath("$.fields.content").value("after\n  edited"));
        // a key from another session does not decrypt here: the error page answers
        mockMvc.perform(get("/type/editor").param("type", NAVIGATION).param("params", key(pk, "description")).with(ADMIN))
                .andExpect(content().string(containsString("<h1>Something went wrong</h1>")));
    }

    @Test
    void aFormActionRunsItsBeanAndAnUnknownBeanAnswersTheError() throws Exception {
        String pk = saveNavigation("typeExtrasAction", "");
        // beanId names the Spring bean, and the message is the string the test action returns for
        // this navigation.
        send(post("/type/execute-action").param("type", NAVIGATION).param("pk", pk).param("beanId", "typeExtrasTestAction"))
                .andExpect(jsonPath("$.fields.message").value("Ran on typeExtrasAction of " + NAVIGATION));
        // An unknown bean id answers an exception whose cause carries Spring's own no-such-bean
        // message.
        send(post("/type/execute-action").param("type", NAVIGATION).param("pk", pk).param("beanId", "noSuchTypeExtrasAction"))
                .andExpect(jsonPath("$.fields.exception.message").value("Exception occured while loading bean: noSuchTypeExtrasAction"))
                .andExpect(jsonPath("$.fields.exception.cause.message").value("No bean named 'noSuchTypeExtrasAction' available"));
    }

    @Test
    void theNavigationFormKeepsTheCachedSchemaUntilThePurge() throws Exception {
        // The schema type page offers the purge-cache action.
        mockMvc.perform(get("/type").param("type", SCHEMA).session(session()))
                .andExpect(content().string(containsString("data-action=\"purge-cache\"")));
        String tab = pk("com.braravio.entity.BraravioFormTab", "uid", "_BraravioSystem_BraravioNavigation-Hierarchy");
        send(newNavigationForm()).andExpect(jsonPath("$.fields.content").value(containsString(">Hierarchy</span>")));
        renameTab(tab, "Hierarchy Renamed");
        // After the rename, the form still shows the old tab name, because forms keep reading the
        // cached schema until entity-cache-purge runs.
        send(newNavigationForm()).andExpect(jsonPath("$.fields.content").value(allOf(containsString(">Hierarchy</span>"), not(containsString("Renamed")))));
        send(post("/type/entity-cache-purge").param("type", SCHEMA))
                .andExpect(jsonPath("$.fields.content").value("Entity Cache Purged Successfully!"));
        send(newNavigationForm()).andExpect(jsonPath("$.fields.content").value(containsString(">Hierarchy Renamed</span>")));
        // Restoring the name and purging again puts the form back to the seeded tab name.
        renameTab(tab, "Hierarchy");
        send(post("/type/entity-cache-purge").param("type", SCHEMA));
    }

    private MockHttpServletRequestBuilder newNavigationForm() {
        return post("/type/form").param("type", NAVIGATION).param("newForm", "true");
    }

    private void renameTab(String pk, String name) throws Exception {
        // Uses the multipart save that the form uses and changes only the name field of the
        // existing tab.
        send(multipart("/type/save").param("type", "com.braravio.entity.BraravioFormTab").param("newForm", "false").param("pk", pk)
                .param("formData", "{\"fields\":{\"name\":\"" + name + "\"}}"))
                .andExpect(jsonPath("$.fields.message").value("Item successfully update!"));
    }
}
