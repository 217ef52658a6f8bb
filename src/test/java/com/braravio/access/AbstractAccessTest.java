package com.braravio.access;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.authentication;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.braravio.AbstractBraravioTest;
import com.jayway.jsonpath.JsonPath;

import java.util.List;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * Requests as the program sees them after login: the principal is the user code and the
 * authorities are group codes (BraravioAuthenticationProvider). The security service looks the
 * principal up as a stored user only where it needs the user itself.
 */
abstract class AbstractAccessTest extends AbstractBraravioTest {

    static final String PROPERTY = "com.braravio.entity.BraravioProperty";
    static final String NOTIFICATION = "com.braravio.entity.BraravioNotification";

    static RequestPostProcessor as(String user, String... groups) {
        return authentication(new UsernamePasswordAuthenticationToken(user, null, AuthorityUtils.createAuthorityList(groups)));
    }

    static final RequestPostProcessor ADMIN = as("admin", "admingroup");

    /** POST /type/save; a null pk creates. */
    ResultActions save(RequestPostProcessor who, String type, String pk, String fields) throws Exception {
        return mockMvc.perform(multipart("/type/save").param("type", type).param("newForm", String.valueOf(pk == null))
                .param("pk", pk == null ? "" : pk).param("formData", "{\"fields\":" + fields + "}").with(who).with(csrf()));
    }

    String create(String type, String fields) throws Exception {
        return JsonPath.read(save(ADMIN, type, null, fields).andReturn().getResponse().getContentAsString(), "$.fields.id");
    }

    ResultActions remove(String type, String pk) throws Exception {
        return mockMvc.perform(post("/type/remove").param("type", type).param("pk", pk).with(ADMIN).with(csrf()));
    }

    /** The pks POST /type/reference-select lists for the type. */
    List<String> list(RequestPostProcessor who, String type) throws Exception {
        return JsonPath.read(mockMvc.perform(post("/type/reference-select").param("type", type).with(who).with(csrf()))
                .andReturn().getResponse().getContentAsString(), "$.fields.content[*].pk");
    }
}
