/*
 * Starts navigation exports through POST /type/export and polls the Exports list until the
 * background run is COMPLETED. The tests then download the zipped content and log through an
 * encrypted key, check an unknown column, and delete an export. The main test builds a parent with
 * two children named after a unique token, back-dates the children, and checks the sheet rows, the
 * parent:name column and the 24-hour creation time. exportAndWait and download are the shared
 * path, the first producing the pk that the second needs; unzip reads the first zip entry.
 */
package com.braravio.export;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.braravio.AbstractBraravioTest;
import com.braravio.data.SearchParams;
import com.braravio.entity.BraravioExport;
import com.braravio.entity.BraravioNavigation;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * Exports through POST /type/export, run by the background listener, listed, downloaded and deleted.
 */
class ExportTest extends AbstractBraravioTest {

    private static final String EXPORT = "com.braravio.entity.BraravioExport";
    private static final String NAVIGATION = "com.braravio.entity.BraravioNavigation";

    /**
     * Parses the JSON answers of the export start and of the Exports list.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void exportWritesTheMatchingRowsWithTwentyFourHourTimesAndItsLogDownloads() throws Exception {
        // The token makes the names unique, so the name filter below matches only the rows created
        // in this run.
        String token = "Xp" + System.nanoTime();
        BraravioNavigation parent = new BraravioNavigation("p" + token, "Export parent", null, "/x", 1);
        dataAccessService.save(parent, null);
        java.util.Date afternoon = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-01 14:05");
        for (String uid : new String[] { "a" + token, "b" + token }) {
            BraravioNavigation child = new BraravioNavigation(uid, "Name " + token, parent, "/x", 1);
            // Each child is saved first, then its creation time is set and written with an update.
            dataAccessService.save(child, null);
            child.setCreationtime(afternoon);
            dataAccessService.update(child, null);
        }

        // The query matches name anywhere; the parent's name is "Export parent" and does not
        // contain the token, so only the two children are exported, and parent:name gives each
        // child's parent name.
        String pk = exportAndWait("uid,name,parent:name,creationtime",
                "{\"params\":[{\"field\":\"name\",\"comparator\":\"anywhere\",\"value\":\"" + token + "\"}]}");

        byte[] xlsx = unzip(download(pk, "contentPath"));
        List<List<String>> rows = new ArrayList<>();
        // Every cell is read with getStringCellValue, so the test expects every exported cell, the
        // time included, to be stored as text.
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            for (Row row : workbook.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                row.forEach(c -> cells.add(c.getStringCellValue()));
                rows.add(cells);
            }
        }
        // Sorting the subList view sorts the backing list in place, so the data rows get a fixed
        // order ("a" before "b") while the header stays at index 0.
        rows.subList(1, rows.size()).sort((x, y) -> x.get(0).compareTo(y.get(0)));
        assertThat(rows).containsExactly(List.of("uid", "name", "parent:name", "creationtime"),
                List.of("a" + token, "Name " + token, "Export parent", "2024-03-01T14:05:00"),
                List.of("b" + token, "Name " + token, "Export parent", "2024-03-01T14:05:00"));
        // The log file records the number of exported rows, 2 here.
        assertThat(new String(unzip(download(pk, "logPath")))).contains("Results count:2");
    }

    @Test
    void unknownColumnIsRefused() throws Exception {
        // The answer's exception message names the unknown attribute.
        send(multipart("/type/export").param("type", NAVIGATION).param("attributes", "uid,nosuch"))
                .andExpect(jsonPath("$.fields.exception.message", containsString("nosuch")));
    }

    @Test
    void deletingAnExportRemovesItsFiles() throws Exception {
        // An empty query exports every navigation, which is enough to get files written.
        String pk = exportAndWait("uid", "");
        // The list answer gives the pk as text, while the pk field is queried as a Long.
        BraravioExport export = find(BraravioExport.class, new SearchParams("pk", "equals", Long.valueOf(pk))).get(0);
        File content = new File(export.getContentPath());
        File log = new File(export.getLogPath());
        assertThat(content).exists();
        assertThat(log).exists();

        send(post("/type/remove").param("type", EXPORT).param("pk", pk)).andExpect(jsonPath("$.fields.message").exists());

        assertThat(content).doesNotExist();
        assertThat(log).doesNotExist();
    }

    /** Starts an export of navigations and polls the Exports list until it is COMPLETED; returns its pk. */
    private String exportAndWait(String attributes, String query) throws Exception {
        String answer = send(multipart("/type/export").param("type", NAVIGATION).param("attributes", attributes).param("query", query))
                .andExpect(jsonPath("$.fields.message", containsString("started"))).andReturn().getResponse()
                .getContentAsString();
        // Takes the uid out of a message of the form "... id: <uid> started ..."; if the pattern
        // does not match, the whole message stays as the uid, no list item matches it, and the
        // loop fails.
        String uid = mapper.readTree(answer).at("/fields/message").asText().replaceAll(".*id: (\\S+) started.*", "$1");
        // 100 polls with 100 ms sleeps give the export about 10 seconds to complete.
        for (int i = 0; i < 100; i++) {
            String list = send(post("/type/reference-select").param("type", EXPORT)).andReturn().getResponse().getContentAsString();
            for (JsonNode item : mapper.readTree(list).at("/fields/content")) {
                // The item must match the uid and be COMPLETED, since an export still running is
                // listed with another status.
                if (uid.equals(item.at("/row/uid").asText()) && "COMPLETED".equals(item.at("/row/status").asText())) {
                    return item.get("pk").asText();
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Export " + uid + " not completed");
    }

    /** Downloads a path-link attribute of an export the way its link does: a key from /encrypt, then the download. */
    private byte[] download(String pk, String attribute) throws Exception {
        // The download is a GET that uses the test session instead of the admin post-processor.
        return mockMvc.perform(get("/type/download-path-resource").param("type", EXPORT).param("params", key(pk, attribute))
                .session(session())).andReturn().getResponse().getContentAsByteArray();
    }

    private static byte[] unzip(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Only the first zip entry is read, after asserting that one exists.
            assertThat(in.getNextEntry()).isNotNull();
            return in.readAllBytes();
        }
    }
}
