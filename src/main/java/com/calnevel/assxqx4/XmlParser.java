package com.calnevel.assxqx4;
// PLACEHOLDER: to be replaced
import java.util.Set;
final class XmlParser {
	XmlParser(String vast) throws Exception { throw new UnsupportedOperationException(); }
	IconParser getIconParser() { return null; }
	String getMediaFile() { return null; }
	static final class IconParser {
		Set<String> getIconClickTracking() { return null; }
		Set<String> getIconViewTracking() { return null; }
	}
}
