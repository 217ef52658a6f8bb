/*
 * Checks that, with every licence ceiling at 0, new users, user groups and schemas are refused
 * both from the type pages and from the console import, each with its own limit message. The
 * import test adds an UPSERT on the existing admingroup, so it also shows that updates still go
 * through: only the three creates produce log lines.
 */
package com.braravio.access;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;

/** The licence stand-in gives every ceiling as 0, so each create is refused by its hook. */
class LicenceCeilingTest extends AbstractAccessTest {

    /**
     * The fully qualified type names that the type pages and the import headers expect.
     */
    private static final String USER = "com.braravio.entity.BraravioUser";
    private static final String GROUP = "com.braravio.entity.BraravioUserGroup";
    private static final String SCHEMA = "com.braravio.entity.BraravioEntitySchema";

    @Test
    void newUserGroupAndSchemaAreRefusedFromTheTypePages() throws Exception {
        // A null pk makes save create a new item, which is the path the ceiling hook refuses.
        save(ADMIN, USER, null, "{\"code\":\"acc.licence.user\",\"password\":\"secret\"}")
                .andExpect(jsonPath("$.fields.exception.message").value("User count exceeds the allowed limit for the license!"));
        save(ADMIN, GROUP, null, "{\"code\":\"acc.licence.group\",\"name\":\"G\"}")
                .andExpect(jsonPath("$.fields.exception.message").value("User group count exceeds the allowed limit for the license!"));
        save(ADMIN, SCHEMA, null, "{\"typeName\":\"com.braravio.entity.BraravioItem\",\"alias\":\"Item\",\"primaryKey\":\"pk\",\"springBean\":\"cabin4jDataAccessService\"}")
                .andExpect(jsonPath("$.fields.exception.message").value("Schema count exceeds the allowed limit for the license!"));
    }

    @Test
    void importRefusesTheCreatesAndStillUpdates() throws Exception {
        // Each "CREATE type|attribute..." header line is followed by a data row that starts with
        // "|"; code(unique=true) makes the UPSERT match the existing admingroup by its code.
        String input = String.join("\n",
                "CREATE " + USER + "|code|password", "|acc.licence.user|secret",
                "CREATE " + GROUP + "|code|name", "|acc.licence.group|G",
                "CREATE " + SCHEMA + "|typeName|alias|primaryKey|springBean", "|com.braravio.entity.BraravioItem|Item|pk|cabin4jDataAccessService",
                "UPSERT " + GROUP + "|code(unique=true)|name", "|admingroup|Administrator Group");
        // Exactly three log entries, in input order: one for each refused create and none for the
        // upsert, which updates the existing group.
        mockMvc.perform(multipart("/import").param("channel", "console").param("input", input).with(ADMIN).with(csrf()))
                .andExpect(jsonPath("$.logs.length()").value(3))
                .andExpect(jsonPath("$.logs[0].message").value("User count exceeds the allowed limit for the license!"))
                .andExpect(jsonPath("$.logs[1].message").value("User group count exceeds the allowed limit for the license!"))
                .andExpect(jsonPath("$.logs[2].message").value("Schema count exceeds the allowed limit for the license!"));
    }
}
