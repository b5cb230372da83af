package com.xiaomi.bitrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.b.a.ArchiveExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** M11: the library code with no caller in the app works when called. */
public class LibraryCodeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** M11 bitrule: a rule copies and splices bit ranges (ends included) of the context's data. */
    @Test
    public void ruleEvaluatorCopiesAndSplicesBits() throws Exception {
        HashMap<String, Object> global = new HashMap<>();
        global.put("byte_order", "big");
        global.put("ruleid", "test");
        HashMap<String, Object> context = new HashMap<>();
        context.put("data", "1010010010000001");
        new RuleEvaluator().run(global, context, "head=data[0:7]; data[8:11]=5");
        assertEquals("10100100", context.get("head"));
        assertEquals("1010010001010001", context.get("data"));
    }

    @Test
    public void ruleEvaluatorRefusesAnUnknownVariable() {
        HashMap<String, Object> global = new HashMap<>();
        global.put("byte_order", "big");
        global.put("ruleid", "test");
        try {
            new RuleEvaluator().run(global, new HashMap<>(), "x=missing");
            fail();
        } catch (RuleException expected) {
        }
    }

    /** M11 com.b.a: a RAR archive is unpacked into the folder, with its sub-folders. */
    @Test
    public void archiveExtractorUnpacksRar() throws Exception {
        File out = tmp.newFolder("out");
        assertTrue(ArchiveExtractor.extractArchive("src/test/resources/services/sample.rar", out.getPath()));
        File file = new File(out, "docs/readme.txt");
        assertEquals("hello rar\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** M11 com.b.a: a file whose name has no dot (README) is unpacked as a file, not taken for a folder. */
    @Test
    public void archiveExtractorUnpacksAFileWithNoDot() throws Exception {
        File out = tmp.newFolder("out");
        assertTrue(ArchiveExtractor.extractArchive("src/test/resources/services/readme.rar", out.getPath()));
        File file = new File(out, "docs/README");
        assertEquals("hello rar\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** M11 bitrule: a group nested in a group, and a space before the semicolon, are read as written. */
    @Test
    public void ruleEvaluatorReadsNestedGroupsAndSpacedStatements() throws Exception {
        HashMap<String, Object> global = new HashMap<>();
        global.put("byte_order", "big");
        global.put("ruleid", "test");
        HashMap<String, Object> context = new HashMap<>();
        context.put("data", "1010010010000001");
        new RuleEvaluator().run(global, context, "sum = (data[0:1] + (1 + 1)) % 3 ; head = data[0:7]");
        assertEquals("1", context.get("sum"));
        assertEquals("10100100", context.get("head"));
    }
}
