/*
 * Checks the form login of the seeded admin account: the right password gives a session that
 * reaches the landing page, while a wrong password is refused and leaves the caller
 * unauthenticated.
 */
package com.braravio;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

class LoginTest extends AbstractBraravioTest {

    @Test
    void seededAdminLogsInAndReachesTheLandingPage() throws Exception {
        MockHttpSession session = login("admin", "braravio");
        // A signed-in request to the root is answered with a redirect to /navigation, which proves
        // the session holds the login.
        mockMvc.perform(get("/").session(session)).andExpect(redirectedUrl("/navigation"));
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        mockMvc.perform(post("/login").param("username", "admin").param("password", "wrong").with(csrf()))
                .andExpect(redirectedUrl("/login?autherror"));
        // This request carries no session and no X-Requested-With header, so the entry point
        // redirects to the login page rather than answering 401.
        mockMvc.perform(get("/")).andExpect(redirectedUrl("http://localhost/login"));
    }
}
