/*
 * Walks the file once with an XmlPullParser, keeping the name of the element most recently opened
 * and the text seen since then. An end tag yields a pair only when no other element closed in
 * between, and that is what marks an element as a leaf. Any failure is logged, and the pairs read
 * before it are returned.
 */
package com.dorlero.MapItFast.Tools;

import android.util.Pair;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import app.forms.FormRecord;

/**
 * Reads a filled-in form's XML file into (field name, value) pairs, one per leaf element, in
 * document order. Group elements only contribute their children; empty fields are kept with an
 * empty value.
 */
public class XmlPairParser {

    public static ArrayList<Pair<String, String>> parseXml(FormRecord formRecord) {
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();
        // A missing record or file location gives an empty list, not an error.
        if (formRecord == null || formRecord.fileLocation == null)
            return pairs;
        try (InputStream in = new FileInputStream(formRecord.fileLocation)) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);
            String currentName = null;
            StringBuilder text = new StringBuilder();
            boolean hasChildren = false;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        currentName = parser.getName();
                        // Opening a tag throws away text gathered so far, such as whitespace
                        // between elements or a parent's text before its first child.
                        text.setLength(0);
                        hasChildren = false;
                        break;
                    case XmlPullParser.TEXT:
                        text.append(parser.getText());
                        break;
                    case XmlPullParser.END_TAG:
                        // Every end tag sets hasChildren and only a start tag clears it, so for
                        // <g><a>x</a></g> the end of a adds ("a", "x") and the end of g adds
                        // nothing. Depth 1 is the root, which is never reported.
                        if (!hasChildren && parser.getName().equals(currentName) && parser.getDepth() > 1)
                            pairs.add(new Pair<>(currentName, text.toString().trim()));
                        hasChildren = true;
                        currentName = null;
                        text.setLength(0);
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            FileLogger.logException(e);
        }
        return pairs;
    }
}
