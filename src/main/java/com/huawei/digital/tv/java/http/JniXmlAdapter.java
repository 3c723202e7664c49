/*
 * Feeds a byte array of UTF-8 XML through an Android pull parser and hands each start and end tag
 * to an IParseJniXml callback. Any exception from the parser or the callback is logged and
 * reported through the callback's error hook. The first argument of parseJniXml is never read.
 */
package com.huawei.digital.tv.java.http;

import android.util.Xml;

import com.huawei.ambp.ability.log.Logger;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public abstract class JniXmlAdapter
{
	private static final String TAG = "JniXmlAdapter";

	protected void parseJniXml(Object jniCallback, byte[] xml,
			IParseJniXml callBack)
	{
		Logger.d(TAG, "parseJniXml begin");
		XmlPullParser xmlPullParser = Xml.newPullParser();
		boolean isError = false;
		boolean hasTag = false;
		try
		{
			xmlPullParser.setInput(new ByteArrayInputStream(xml), "UTF-8");
			xmlPullParser.setFeature(
					"http://xmlpull.org/v1/doc/features.html#process-namespaces",
					true);
			int event = xmlPullParser.getEventType();

			// Text and other events are skipped here, so a callback wanting element content must
			// read it from the parser during onStartTag.
			while (event != XmlPullParser.END_DOCUMENT)
			{
				switch (event)
				{
				case XmlPullParser.START_TAG:
					hasTag = true;
					callBack.onStartTag(xmlPullParser, xmlPullParser.getName());
					break;
				case XmlPullParser.END_TAG:
					callBack.onEndTag(xmlPullParser, xmlPullParser.getName());
					break;
				}
				event = xmlPullParser.next();
			}
		} catch (Exception e)
		{
			Logger.e(TAG, "pullParse", e);
			isError = true;
			callBack.onParseXmlError();
		}
		if (isError && hasTag == false)
		{
			callBack.onParseXmlError();
		}
		Logger.d(TAG, "parseJniXml end");
	}
}
