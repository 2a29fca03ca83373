/*
 * Checks TemplateObject.copyTo: the template's base name is replaced by the new file's base name,
 * line endings become "\n", and an existing target is returned untouched.
 */
package com.tallarix.rice.graphnav;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A new panel is copied from a template under the new name. */
public class TemplateObjectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void copyRewritesTheTemplateNameAndNeverOverwrites() throws IOException {
		File templates = tmp.newFolder("templates");
		File template = new File(templates, "Demo.grid");
		// Written with CRLF line endings to show how the copy normalises them.
		Files.write(template.toPath(),
				"<abs>\r\n<label id=\"Demo_title\" name=\"Demo panel\"/>\r\n</abs>".getBytes(StandardCharsets.UTF_8));
		File target = tmp.newFolder("panels");

		File created = new TemplateObject(template).copyTo(target, "Studio.grid");
		assertEquals(new File(target, "Studio.grid"), created);
		// "Demo" becomes "Studio" in both the id and the name, each CRLF becomes LF, and a final
		// newline is appended.
		assertEquals("<abs>\n<label id=\"Studio_title\" name=\"Studio panel\"/>\n</abs>\n", read(created));
		assertEquals("the template is unchanged", "<abs>\r\n<label id=\"Demo_title\" name=\"Demo panel\"/>\r\n</abs>",
				read(template));

		File existing = new File(target, "Kept.grid");
		Files.write(existing.toPath(), "<abs>mine</abs>".getBytes(StandardCharsets.UTF_8));
		// Kept.grid already exists, so copyTo returns it and its content stays "<abs>mine</abs>".
		assertEquals(existing, new TemplateObject(template).copyTo(target, "Kept.grid"));
		assertEquals("<abs>mine</abs>", read(existing));
		// toString is the template's file name without ".grid".
		assertEquals("Demo", new TemplateObject(template).toString());
	}
}
