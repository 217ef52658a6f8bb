package com.braravio;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.braravio.data.SearchParams;
import com.braravio.service.BraravioDataAccessService;
import com.jayway.jsonpath.JsonPath;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * Base of the tests: the real context and filters on an in-memory H2 database, shared by all tests.
 */
@SpringBootTest
@AutoConfigureMockMvc
@TestPropertySource(properties = {
        "braravio.datasource.url=jdbc:h2:mem:braravio;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE",
        "braravio.resource.basedir.export=target/test-data/export",
        "braravio.resource.basedir.log=target/test-data/log" })
public abstract class AbstractBraravioTest {

    /** A signed-in user as the program sees it after login: the principal is the user code, the authorities are group codes. */
    protected static RequestPostProcessor as(String user, String... groups) {
        return authentication(new UsernamePasswordAuthenticationToken(user, null, AuthorityUtils.createAuthorityList(groups)));
    }

    protected static final RequestPostProcessor ADMIN = as("admin", "admingroup");

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected BraravioDataAccessService dataAccessService;

    private MockHttpSession session;

    /** Logs in through the form login, as a browser does, and returns the session. */
    protected MockHttpSession login(String user, String password) throws Exception {
        return (MockHttpSession) mockMvc.perform(post("/login").param("username", user).param("password", password).with(csrf()))
                .andExpect(redirectedUrl("/")).andReturn().getRequest().getSession();
    }

    /** admin's form-login session, made at its first use in a test. */
    protected MockHttpSession session() throws Exception {
        if (session == null) {
            session = login("admin", "braravio");
        }
        return session;
    }

    /** Sends a request in admin's session with the CSRF token, asking for JSON. */
    protected ResultActions send(MockHttpServletRequestBuilder request) throws Exception {
        return mockMvc.perform(request.session(session()).with(csrf()).accept(MediaType.APPLICATION_JSON));
    }

    /** A key from /encrypt, in admin's session, for the links to an attribute of an item. */
    protected String key(String pk, String attribute) throws Exception {
        return JsonPath.read(send(post("/encrypt").contentType(MediaType.APPLICATION_JSON)
                .content("{\"params\":{\"pk\":\"" + pk + "\",\"attribute\":\"" + attribute + "\"}}"))
                .andReturn().getResponse().getContentAsString(), "$.fields.key");
    }

    /** POST /type/save; a null pk creates. */
    protected ResultActions save(RequestPostProcessor who, String type, String pk, String fields) throws Exception {
        return mockMvc.perform(multipart("/type/save").param("type", type).param("newForm", String.valueOf(pk == null))
                .param("pk", pk == null ? "" : pk).param("formData", "{\"fields\":" + fields + "}").with(who).with(csrf()));
    }

    /** The pk of the item a save answered with. */
    protected static String id(ResultActions answer) throws Exception {
        return JsonPath.read(answer.andReturn().getResponse().getContentAsString(), "$.fields.id");
    }

    /** Creates an item as admin; returns its pk. */
    protected String create(String type, String fields) throws Exception {
        return id(save(ADMIN, type, null, fields));
    }

    /** The pk of the first item of the type whose field equals value, from the rows of a search as admin. */
    protected String pk(String type, String field, String value) throws Exception {
        String html = JsonPath.read(mockMvc.perform(multipart("/type/results").param("type", type).param("query", "{\"params\":[{\"field\":\""
                + field + "\",\"comparator\":\"equals\",\"value\":\"" + value + "\"}],\"table\":true}").with(ADMIN).with(csrf()))
                .andReturn().getResponse().getContentAsString(), "$.fields.content");
        return html.replaceAll("(?s).*?<tr data-pk=\"(\\d+)\".*", "$1");
    }

    /** Reads path from POST /type/reference-select, the list of every item of the type, as admin. */
    protected <T> T items(String type, String path) throws Exception {
        return JsonPath.read(mockMvc.perform(post("/type/reference-select").param("type", type).with(ADMIN).with(csrf()))
                .andReturn().getResponse().getContentAsString(), path);
    }

    /** The stored items of a class that meet the conditions. */
    protected <T> List<T> find(Class<T> type, SearchParams... conditions) throws Exception {
        return dataAccessService.loadAll(Arrays.asList(conditions), type, -1, -1).getResults();
    }
}
