/*
 * Parses a VAST XML string once, in the constructor, into kept elements and fields. The getters
 * then mostly return those fields, while getClickThrough, getClickTracking and getTracking search
 * the kept Linear element again on each call. Every lookup goes through first, text and texts,
 * which search all descendants in document order, so a tag nested anywhere below the given parent
 * counts. IconParser and Config are built in the constructor from the same helpers, and seconds
 * turns the VAST clock strings of both into whole seconds.
 */
package com.calnevel.assxqx4;

import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A VAST video ad: the linear creative's media file, click-through and trackers, its icon, the end
 * card (the first companion) and the refresh times. The refresh times come from an extension of the
 * ad, in seconds: {@code <Extension type="refresh"><ClickRefresh>5</ClickRefresh>
 * <CloseRefresh>0</CloseRefresh></Extension>}; a missing one is 0.
 */
final class XmlParser {
	/**
	 * The first Linear anywhere in the document, kept so the click and tracking getters can search
	 * it later.
	 */
	private final Element linear;
	private final String mediaFile;
	private final IconParser iconParser;
	private final String endcardHtml;
	private final Config config;
	private final Set<String> impressions;

	/**
	 * Parses the document. One that is not XML, or has no linear creative with a media file, is
	 * refused.
	 */
	XmlParser(String vast) throws Exception {
		// A string that is not well-formed XML makes parse throw, and the constructor passes that
		// on.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(vast))).getDocumentElement();
		linear = first(root, "Linear");
		mediaFile = text(linear, "MediaFile");
		// With no Linear, linear is null and text returns null for it. This one check therefore
		// refuses a missing creative and a missing or blank media file, before anything else is
		// parsed.
		if (mediaFile == null) {
			throw new Exception("VAST without a media file");
		}
		// Impressions are gathered from the whole document, not just the Linear element, and
		// repeated URLs collapse into one entry.
		impressions = texts(root, "Impression");
		Element icon = first(linear, "Icon");
		iconParser = icon == null ? null : new IconParser(icon);
		endcardHtml = endcard(first(root, "Companion"));
		// Each refresh value is the first matching element anywhere under the root, turned into
		// milliseconds. ClickRefresh 5 gives 5 * 1000 = 5000, and an absent CloseRefresh gives 0.
		config = new Config(seconds(text(root, "ClickRefresh")) * 1000L, seconds(text(root, "CloseRefresh")) * 1000L);
	}

	String getMediaFile() {
		return mediaFile;
	}

	/**
	 * The ad's icon, or null when it has none.
	 */
	IconParser getIconParser() {
		return iconParser;
	}

	String getClickThrough() {
		return text(linear, "ClickThrough");
	}

	Set<String> getClickTracking() {
		return texts(linear, "ClickTracking");
	}

	Set<String> getImpressions() {
		return impressions;
	}

	/**
	 * The linear creative's trackers for one event ("start", "complete", ...).
	 */
	Set<String> getTracking(String event) {
		Set<String> urls = new LinkedHashSet<>();
		NodeList list = linear.getElementsByTagName("Tracking");
		for (int i = 0; i < list.getLength(); i++) {
			Element tracking = (Element) list.item(i);
			// getAttribute yields an empty string when the event attribute is missing, so such a
			// Tracking element matches no named event.
			if (event.equals(tracking.getAttribute("event"))) {
				urls.add(tracking.getTextContent().trim());
			}
		}
		return urls;
	}

	/**
	 * The end card's page: the companion's HTML, or its image linked to its click-through; null when
	 * the ad has no companion.
	 */
	String getEndcardHtml() {
		return endcardHtml;
	}

	Config getConfig() {
		return config;
	}

	private static String endcard(Element companion) {
		if (companion == null) {
			return null;
		}
		// An HTML resource wins over a static image. The image case builds a page where the image
		// fills the width and links to CompanionClickThrough.
		String html = text(companion, "HTMLResource");
		if (html != null) {
			return html;
		}
		String image = text(companion, "StaticResource");
		return image == null ? null : "<html><body style=\"margin:0\"><a href=\"" + text(companion, "CompanionClickThrough")
				+ "\"><img src=\"" + image + "\" style=\"width:100%\"></a></body></html>";
	}

	private static Element first(Element parent, String tag) {
		// item(0) is null when no element has that tag, so a missing tag and a null parent both
		// come back as null.
		return parent == null ? null : (Element) parent.getElementsByTagName(tag).item(0);
	}

	/**
	 * The trimmed text of the first element of that name below parent, or null.
	 */
	private static String text(Element parent, String tag) {
		Element element = first(parent, tag);
		// Text that is only whitespace is treated like a missing element: both return null.
		String text = element == null ? "" : element.getTextContent().trim();
		return text.isEmpty() ? null : text;
	}

	private static Set<String> texts(Element parent, String tag) {
		Set<String> urls = new LinkedHashSet<>();
		NodeList list = parent.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++) {
			// Each element's text is trimmed, duplicates collapse, and document order is kept.
			urls.add(list.item(i).getTextContent().trim());
		}
		return urls;
	}

	/**
	 * A VAST time ("HH:MM:SS" or "HH:MM:SS.mmm", or plain seconds) in whole seconds; none is 0.
	 */
	private static long seconds(String time) {
		long seconds = 0L;
		if (time != null && !time.isEmpty()) {
			for (String part : time.split(":")) {
				// Each colon-separated part multiplies the running total by 60 before being added,
				// and the cast drops fractions. "00:01:05.5" gives 0, then 1, then 1 * 60 + 5 =
				// 65; a plain "5" gives 5.
				seconds = seconds * 60 + (long) Double.parseDouble(part);
			}
		}
		return seconds;
	}

	/**
	 * How long after a click, and after the end card is closed, the ad ends (milliseconds).
	 */
	static final class Config {
		private final long clickRefreshTime;
		private final long closeRefreshTime;

		Config(long clickRefreshTime, long closeRefreshTime) {
			this.clickRefreshTime = clickRefreshTime;
			this.closeRefreshTime = closeRefreshTime;
		}

		long getClickRefreshTime() {
			return clickRefreshTime;
		}

		long getCloseRefreshTime() {
			return closeRefreshTime;
		}
	}

	/**
	 * The linear creative's icon: its image, where a click leads, its trackers, and when it shows
	 * (offset into the video) and for how long, in seconds (0: until the ad ends).
	 */
	static final class IconParser {
		final String imageUrl;
		final String clickThrough;
		final long offset;
		final long duration;
		private final Set<String> clickTracking;
		private final Set<String> viewTracking;

		IconParser(Element icon) {
			imageUrl = text(icon, "StaticResource");
			clickThrough = text(icon, "IconClickThrough");
			// Missing attributes read as empty strings, which seconds turns into 0.
			offset = seconds(icon.getAttribute("offset"));
			duration = seconds(icon.getAttribute("duration"));
			clickTracking = texts(icon, "IconClickTracking");
			viewTracking = texts(icon, "IconViewTracking");
		}

		Set<String> getIconClickTracking() {
			return clickTracking;
		}

		Set<String> getIconViewTracking() {
			return viewTracking;
		}
	}
}
