/*
 * Contract for objects that read their state from an XML pull parser and write it with an XML
 * serializer.
 */
package com.mivivik.entity;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface XmlHandle {
	void loadFromXml(XmlPullParser parser) throws XmlPullParserException,
			NumberFormatException, IOException;

	void saveInXml(XmlSerializer serial) throws IllegalArgumentException,
			IllegalStateException, IOException;
}
