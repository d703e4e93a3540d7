/*
 * Reads update details from an XML stream in one forward pass, copying the text of each recognised
 * start tag into a new UpdataInfo. Unknown tags are passed over, and a tag that never appears
 * leaves its field unset.
 */
package com.welbebex.fscharge.version;

import android.util.Xml;

import com.welbebex.fscharge.entity.UpdataInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the server's update.xml.
 */
public class UpdataInfoParser {

	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdataInfo info = new UpdataInfo();
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			// Matching is by tag name alone at any depth, so a name that occurs twice keeps the
			// later text.
			switch (parser.getName()) {
			case "version":
				info.setVersion(parser.nextText());
				break;
			case "versioncode":
				info.setVersioncode(parser.nextText());
				break;
			case "upgrade_state":
				info.setUpgrade_state(parser.nextText());
				break;
			case "url":
				info.setUrl(parser.nextText());
				break;
			case "description":
				info.setDescription(parser.nextText());
				break;
			}
		}
		return info;
	}
}
