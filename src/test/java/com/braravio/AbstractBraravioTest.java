package com.braravio;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;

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

    @Autowired
    protected MockMvc mockMvc;

    /** Logs in through the form login, as a browser does, and returns the session. */
    protected MockHttpSession login(String user, String password) throws Exception {
        return (MockHttpSession) mockMvc.perform(post("/login").param("username", user).param("password", password).with(csrf()))
                .andExpect(redirectedUrl("/")).andReturn().getRequest().getSession();
    }
}
