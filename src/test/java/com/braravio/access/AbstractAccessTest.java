package com.braravio.access;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.braravio.AbstractBraravioTest;

import java.util.List;

import org.springframework.test.web.servlet.ResultActions;

/**
 * Requests as the program sees them after login: the principal is the user code and the
 * authorities are group codes (BraravioAuthenticationProvider). The security service looks the
 * principal up as a stored user only where it needs the user itself.
 */
abstract class AbstractAccessTest extends AbstractBraravioTest {

    static final String PROPERTY = "com.braravio.entity.BraravioProperty";
    static final String NOTIFICATION = "com.braravio.entity.BraravioNotification";

    ResultActions remove(String type, String pk) throws Exception {
        return mockMvc.perform(post("/type/remove").param("type", type).param("pk", pk).with(ADMIN).with(csrf()));
    }

    /** The pks POST /type/reference-select lists for the type. */
    List<String> list(String type) throws Exception {
        return items(type, "$.fields.content[*].pk");
    }
}
