package com.solbetia.xcfd;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/** The host's part: a device parses with its native Expat, which the JVM lacks (Robolectric issue 1996), so
 *  Xml.parse here reads the same SAX events (namespace aware, as Expat's) through the JVM's own parser. */
@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws IOException, SAXException {
        try {
            SAXParserFactory f = SAXParserFactory.newDefaultInstance();
            f.setNamespaceAware(true);
            XMLReader reader = f.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            InputSource source = new InputSource(in);
            // Xml.Encoding names use underscores, while InputSource expects charset names with
            // hyphens, e.g. UTF_8 becomes "UTF-8" and US_ASCII becomes "US-ASCII".
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            // The replaced method declares only IOException and SAXException, so a configuration
            // failure is wrapped.
            throw new SAXException(e);
        }
    }
}
