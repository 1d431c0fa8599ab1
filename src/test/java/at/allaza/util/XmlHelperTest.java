/*
 * Tests XML helpers built on JAXB, DOM, XPath and XSLT. It marshals a TimeEntry wrapped in a
 * JAXBElement and reads a list back through the Times root class. It checks that unmarshaller
 * properties reach every readFromXml input type, that parse errors name their line, and that a
 * parsed document can be queried and transformed.
 */
package at.allaza.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class XmlHelperTest {

	/**
	 * A minimal JAXB root that maps each <entry> child to a TimeEntry.
	 */
	@XmlRootElement(name = "times")
	static class Times {
		@XmlElement(name = "entry")
		List<TimeEntry> entries;
	}

	/**
	 * Wraps an entry under the element name "entry" so it can be marshalled as the document root.
	 */
	private static JAXBElement<TimeEntry> element(TimeEntry entry) {
		return new JAXBElement<TimeEntry>(new QName("entry"), TimeEntry.class, entry);
	}

	@Test
	void timeEntryIsWrittenFromAJaxbElementAndReadBack() throws IOException {
		StringWriter writer = new StringWriter();
		XmlHelper.toXml(element(new TimeEntry(42, "load", TimeEntry.TYPE.DATA)), writer);
		// Attributes are written in the order type, time-nanos, name, count, and a new entry has
		// count 1.
		assertTrue(writer.toString().endsWith("<entry type=\"DATA\" time-nanos=\"42\" name=\"load\" count=\"1\"/>"), writer.toString());
		Document document = XmlHelper.toDocument(element(new TimeEntry(7, "save")));
		assertEquals("save", XmlHelper.queryObject(document, "/entry/@name", XPathConstants.STRING));

		// The XML declaration is removed from the written text so it can sit inside <times>.
		String xml = "<times><entry type='NORMAL' time-nanos='5' name='a' count='2'/>"
				+ writer.toString().replaceFirst("<\\?.*\\?>", "") + "</times>";
		Times times = XmlHelper.readFromXml(new StringReader(xml), Times.class);
		assertEquals(2, times.entries.size());
		// The first entry's counter of 2 comes straight from its count attribute.
		assertEquals(2, times.entries.get(0).getCounter());
		assertEquals(TimeEntry.TYPE.DATA, times.entries.get(1).getType());
		assertEquals(42, times.entries.get(1).getTimeNanos());
	}

	/**
	 * The factory returns one fixed instance, so assertSame proves the property reached the
	 * unmarshaller.
	 */
	public static class TimesFactory {
		static final Times MADE = new Times();
		public Times createTimes() {
			return MADE;
		}
	}

	@Test
	void unmarshallPropertiesApplyToStreamDocumentAndNode() throws IOException {
		// The properties are static state in XmlHelper, so finally resets them to keep other tests
		// unaffected.
		XmlHelper.setUnmarshallProperties(Map.of("com.sun.xml.bind.ObjectFactory", new TimesFactory()));
		try {
			assertSame(TimesFactory.MADE, XmlHelper.readFromXml(new StringReader("<times/>"), Times.class));
			assertSame(TimesFactory.MADE, XmlHelper.readFromXml(new ByteArrayInputStream("<times/>".getBytes()), Times.class));
			// The stream overload with a null second argument uses the properties too.
			assertSame(TimesFactory.MADE, XmlHelper.readFromXml(new ByteArrayInputStream("<times/>".getBytes()), null, Times.class));
			Document document = XmlHelper.parse(new StringReader("<times/>"));
			assertSame(TimesFactory.MADE, XmlHelper.readFromXml(document, Times.class));
			// Reading from the root element, not only from the whole document, also goes through
			// the factory.
			assertSame(TimesFactory.MADE, XmlHelper.readFromXml(document.getDocumentElement(), Times.class));
		} finally {
			XmlHelper.setUnmarshallProperties(null);
		}
	}

	@Test
	void malformedXmlNamesLineAndColumn() {
		IOException e = assertThrows(IOException.class, () -> XmlHelper.readFromXml(new StringReader("<times>\n<entry></times>"), Times.class));
		assertTrue(e.getMessage().contains("at line '2'"), e.getMessage());
	}

	@Test
	void xpathAndXslt() throws IOException {
		Document document = XmlHelper.parse(new StringReader("<a><b>x</b><b>y</b></a>"));
		// XPath counts from 1, so b[2] is "y".
		assertEquals("y", XmlHelper.getInnerText(XmlHelper.queryNode(document, "/a/b[2]")));
		// A NUMBER result comes back as a Double.
		assertEquals(2.0, XmlHelper.queryObject(document, "count(//b)", XPathConstants.NUMBER));
		String xslt = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:output method='text'/><xsl:template match='/'>"
				+ "<xsl:for-each select='a/b'><xsl:value-of select='.'/>;</xsl:for-each>"
				+ "</xsl:template></xsl:stylesheet>";
		// The stylesheet writes each b's text followed by a semicolon.
		assertEquals("x;y;", XmlHelper.transformToText(document, xslt));
	}
}
