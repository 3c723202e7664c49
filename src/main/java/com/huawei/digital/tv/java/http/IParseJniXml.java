/*
 * Declares the callbacks that a pull-parse loop calls on each start tag, on each end tag and on a
 * parse failure.
 */
package com.huawei.digital.tv.java.http;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface IParseJniXml
{
    /**
     * The callback may advance the parser itself, for example to read element text; any exception
     * it throws stops the caller's loop.
     */
    public void onStartTag(XmlPullParser xmlPullParser, String tagName)
            throws IOException, XmlPullParserException;

    public void onEndTag(XmlPullParser xmlPullParser, String tagName);
    
    // parse exception
    public void onParseXmlError();
}
