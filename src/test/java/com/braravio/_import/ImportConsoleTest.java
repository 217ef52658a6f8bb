/*
 * Drives the /import endpoint as admin in three ways: console text posted as a multipart
 * parameter, an .xlsx workbook built in memory with Apache POI, and the validate URL. Each test
 * then reads the stored properties and navigations back to check what the run created, changed or
 * removed. Each test tags its codes and uids with a System.nanoTime() suffix, so repeated runs do
 * not meet items left by earlier ones. The console, property, navigation and one helpers build the
 * request and look up a single item by one equals condition.
 */
package com.braravio._import;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.braravio.AbstractBraravioTest;
import com.braravio.data.SearchParams;
import com.braravio.entity.BraravioNavigation;
import com.braravio.entity.BraravioProperty;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The import console as admin (a real form login, so the seeded /import URL permit is checked
 * against the admingroup authority): console text, an .xlsx file, and validation.
 */
class ImportConsoleTest extends AbstractBraravioTest {

    /**
     * Full type names, because the header line of each import block names its target type after
     * the operation keyword.
     */
    private static final String PROPERTY = "com.braravio.entity.BraravioProperty";
    private static final String NAVIGATION = "com.braravio.entity.BraravioNavigation";

    @Test
    void consoleImportCreatesThenUpdatesAndDeletesAndLogsAFailedLine() throws Exception {
        // Checks first that the console page renders the text area named input, which is the field
        // the console channel posts.
        mockMvc.perform(get("/import").session(session())).andExpect(content().string(containsString("name=\"input\"")));
        String t = "ic" + System.nanoTime();
        // Each header line lists its columns after the type, and each data line starts with '|',
        // so its first field is empty. The '~|' escapes a literal bar, which is why .two is
        // expected to read 'a | b'. parent(attribute=uid) resolves the parent column by uid: to
        // the seeded system navigation for the first row, and to the row just above for the child.
        send(console("/import", "# two properties, two navigations\n"
                + "CREATE " + PROPERTY + "|code|value\n"
                + "|" + t + ".one|first\n"
                + "|" + t + ".two|a ~| b\n"
                + "UPSERT " + NAVIGATION + "|uid(unique=true)|name|url|priority|parent(attribute=uid)\n"
                + "|p" + t + "|Parent|/p|5|_BraravioSystem_BraravioSystem\n"
                + "|c" + t + "|Child|/c|6|p" + t + "\n"))
                .andExpect(jsonPath("$.logs").isEmpty());
        assertThat(property(t + ".two").getValue()).isEqualTo("a | b");
        assertThat(navigation("c" + t).getParent().getUid()).isEqualTo("p" + t);

        send(console("/import", "UPSERT " + PROPERTY + "|code(unique=true)|value\r\n"
                + "|" + t + ".one|changed\r\n"
                + "DELETE " + NAVIGATION + "|uid(unique=true)\r\n"
                + "|c" + t + "\r\n"
                + "MODIFY " + PROPERTY + "|code(unique=true)|value\r\n"
                + "|" + t + ".missing|x\r\n"))
                .andExpect(jsonPath("$.logs.length()").value(1))
                .andExpect(jsonPath("$.logs[0].line").value(6))
                .andExpect(jsonPath("$.logs[0].message", containsString("Unable to find entity")));
        assertThat(property(t + ".one").getValue()).isEqualTo("changed");
        assertThat(navigation("c" + t)).isNull();
    }

    @Test
    void xlsxFileImportCreatesRows() throws Exception {
        String t = "ix" + System.nanoTime();
        // The third row has a formula in the column that data rows leave empty. The test expects
        // the import to take the rest of that row as an ordinary data row, stored under the
        // .formula code.
        byte[] xlsx = workbook(
                List.of("CREATE " + PROPERTY, "code", "value"),
                List.of("", t, "from sheet"),
                List.of("=1+1", t + ".formula", "after a formula cell"),
                List.of("UPSERT " + NAVIGATION, "uid(unique=true)", "name", "url", "priority", "parent(attribute=uid)"),
                List.of("", "p" + t, "Parent", "/p", "5", "_BraravioSystem_BraravioSystem"),
                List.of("", "c" + t, "Child", "/c", "6", "p" + t));
        // The file channel reads the uploaded workbook, and the sheet parameter names data, the
        // sheet that workbook() creates.
        send(multipart("/import").file(new MockMultipartFile("file", "data.xlsx", "application/octet-stream", xlsx))
                .param("channel", "file").param("sheet", "data"))
                .andExpect(jsonPath("$.logs").isEmpty());
        assertThat(property(t).getValue()).isEqualTo("from sheet");
        assertThat(property(t + ".formula").getValue()).isEqualTo("after a formula cell");
        assertThat(navigation("c" + t).getParent().getUid()).isEqualTo("p" + t);
    }

    @Test
    void validateReportsAnUnknownColumnAndImportsNothing() throws Exception {
        String t = "iv" + System.nanoTime();
        send(console("/import/validate", "CREATE " + PROPERTY + "|code|value\n|" + t + "|x\n"
                + "UPSERT " + NAVIGATION + "|uid(unique=true)|nosuchcolumn\n|" + t + "|y\n"))
                .andExpect(jsonPath("$.logs.length()").value(1))
                .andExpect(jsonPath("$.logs[0].line").value(3))
                .andExpect(jsonPath("$.logs[0].message", containsString("nosuchcolumn")));
        // The first block was valid, yet nothing from it is stored, because the validate URL
        // imports nothing.
        assertThat(property(t)).isNull();
    }

    private MockHttpServletRequestBuilder console(String url, String input) {
        return multipart(url).param("channel", "console").param("input", input);
    }

    private BraravioProperty property(String code) throws Exception {
        return one(BraravioProperty.class, "code", code);
    }

    private BraravioNavigation navigation(String uid) throws Exception {
        return one(BraravioNavigation.class, "uid", uid);
    }

    /**
     * Returns the first match of field equals value, or null when there is none; the deletion and
     * validation checks assert on that null.
     */
    private <T> T one(Class<T> type, String field, String value) throws Exception {
        List<T> results = find(type, new SearchParams(field, "equals", value));
        return results.isEmpty() ? null : results.get(0);
    }

    @SafeVarargs
    private static byte[] workbook(List<String>... rows) throws Exception {
        // Builds a one-sheet workbook named data. A value starting with '=' becomes a formula
        // without the '=', and an empty value creates no cell, so data rows keep a blank first
        // column as in the console format.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet("data");
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].size(); c++) {
                    if (rows[r].get(c).startsWith("=")) {
                        row.createCell(c).setCellFormula(rows[r].get(c).substring(1));
                    } else if (!rows[r].get(c).isEmpty()) {
                        row.createCell(c).setCellValue(rows[r].get(c));
                    }
                }
            }
            // The write happens inside try-with-resources, so the workbook and stream are closed
            // after the bytes are taken.
            workbook.write(out);
            return out.toByteArray();
        }
    }
}
