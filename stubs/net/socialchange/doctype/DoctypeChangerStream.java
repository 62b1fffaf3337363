/*
 * Stand-in for the DoctypeChanger library (net.socialchange.doctype): an input stream that gives
 * the wrapped XML document with its document type declaration replaced, or inserted before the
 * root element, by what the generator returns. The bytes are read as ISO-8859-1 so that any
 * encoding passes through unchanged.
 */
package net.socialchange.doctype;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DoctypeChangerStream extends InputStream {

	private static final Pattern DOCTYPE = Pattern.compile(
			"<!DOCTYPE\\s+([^\\s>\\[]+)(?:\\s+PUBLIC\\s+[\"']([^\"']*)[\"']\\s+[\"']([^\"']*)[\"']|\\s+SYSTEM\\s+[\"']([^\"']*)[\"'])?\\s*(?:\\[(.*?)\\]\\s*)?>",
			Pattern.DOTALL);
	private static final Pattern ROOT = Pattern.compile("<[A-Za-z_]");

	private final InputStream source;
	private DoctypeGenerator generator;
	private InputStream changed;

	public DoctypeChangerStream(InputStream source) {
		this.source = source;
	}

	public void setGenerator(DoctypeGenerator generator) {
		this.generator = generator;
	}

	private InputStream changed() throws IOException {
		if (changed == null) {
			String text = new String(source.readAllBytes(), StandardCharsets.ISO_8859_1);
			if (generator != null) {
				Matcher m = DOCTYPE.matcher(text);
				int start, end;
				Doctype old = null;
				if (m.find()) {
					start = m.start();
					end = m.end();
					old = new DoctypeImpl(m.group(1), m.group(2), m.group(3) != null ? m.group(3) : m.group(4), m.group(5));
				} else {
					Matcher root = ROOT.matcher(text);
					start = end = root.find() ? root.start() : text.length();
				}
				Doctype doctype = generator.generate(old);
				String decl = doctype == null ? "" : new DoctypeImpl(doctype.getRootElement(), doctype.getPublicId(),
						doctype.getSystemId(), doctype.getInternalSubset()).toString();
				text = text.substring(0, start) + decl + text.substring(end);
			}
			changed = new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1));
		}
		return changed;
	}

	public int read() throws IOException {
		return changed().read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return changed().read(b, off, len);
	}

	public void close() throws IOException {
		source.close();
	}
}
