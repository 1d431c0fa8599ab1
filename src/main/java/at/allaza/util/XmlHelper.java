package at.allaza.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Provides a number of convenience methods related for the XML-based data binding and XML-based processing using
 * XPath, XSL transformation, and some simple DOM-based XML processing. Hint: the methods that read XML data from an
 * input source (InputStream, Reader, etc.) or write to a target do NOT close the given streams or readers.
 */
public class XmlHelper
{
    /** Default validation handler; aborts processing on the first validation event. */
    public static final ValidationEventHandler DEFAULT_VALIDATION_LISTENER = 
    	new ValidationEventHandler()
    { 
    	public boolean handleEvent(ValidationEvent event) 
    	{ 
    		// Returning false tells JAXB to stop, so the current read or write fails with a
    		// JAXBException on any warning, error or fatal error.
    		return false; 
    	}
    };
     
    /**
     * Cache of JAXB contexts, one per class.
     */
    private static final ConcurrentHashMap<Class<?>, JAXBContext> contextMap = 
    	new ConcurrentHashMap<Class<?>, JAXBContext>();
    private static final AtomicReference<DocumentBuilderFactory> documentBuilderFactoryReference = 
    	new AtomicReference<DocumentBuilderFactory>();
    private static final AtomicReference<TransformerFactory> transformerFactoryReference = 
    	new AtomicReference<TransformerFactory>();
    private static final AtomicReference<XPathFactory> xpathFactoryReference = 
    	new AtomicReference<XPathFactory>();
    private static Unmarshaller.Listener readListener = null;
    private static Marshaller.Listener writeListener = null;
    /**
     * Both handlers default to abort-on-first-event. If either is set to null, the setEventHandler
     * call is skipped and the marshaller or unmarshaller keeps JAXB's own default handler.
     */
    private static ValidationEventHandler readValidationEventHandler = XmlHelper.DEFAULT_VALIDATION_LISTENER;
    private static ValidationEventHandler writeValidationEventHandler = XmlHelper.DEFAULT_VALIDATION_LISTENER;
    
    //Properties to be used for unmarshalling.
    private static Map<String, Object> unmarshallProperties = null;
    
   
	/**
     * Utility class should not be instantiated.
     */
    private XmlHelper()
    {
        super();
    }

    /**
     * Getter method for the read-time listener.
     * @return the listener
     * @see Unmarshaller#setListener(javax.xml.bind.Unmarshaller.Listener)
     * @see Listener
     */
    public static Unmarshaller.Listener getReadListener()
    {
        return XmlHelper.readListener;
    }

    /**
     * Setter method for the read-time listener.
     * @param listener
     *        the listener
     * @see Unmarshaller#setListener(javax.xml.bind.Unmarshaller.Listener)
     * @see Listener
     */
    public static void setReadListener(Unmarshaller.Listener listener)
    {
        // Global setting: it applies to all later reads in every thread.
        XmlHelper.readListener = listener;
    }

    /**
     * Getter method for the write-time listener.
     * @return the listener
     * @see Marshaller#setListener(javax.xml.bind.Marshaller.Listener)
     * @see Listener
     */
    public static Marshaller.Listener getWriteListener()
    {
        return XmlHelper.writeListener;
    }

    /**
     * Setter method for the write-time listener.
     * @param writeListener
     *        the listener
     * @see Marshaller#setListener(javax.xml.bind.Marshaller.Listener)
     * @see Listener
     */
    public static void setWriteListener(Marshaller.Listener writeListener)
    {
        XmlHelper.writeListener = writeListener;
    }

    /**
     * Getter method for the read-time validation event handler.
     * @return the handler
     * @see Unmarshaller#setEventHandler(ValidationEventHandler)
     * @see ValidationEventHandler
     */
    public static ValidationEventHandler getReadValidationEventHandler()
    {
        return XmlHelper.readValidationEventHandler;
    }

    /**
     * Setter method for the read-time validation event handler.
     * @param validationEventHandler
     *        The handler.
     * @see Unmarshaller#setEventHandler(ValidationEventHandler)
     * @see ValidationEventHandler
     */
    public static void setReadValidationEventHandler(ValidationEventHandler validationEventHandler)
    {
        XmlHelper.readValidationEventHandler = validationEventHandler;
    }

    /**
     * Getter method for the write-time validation event handler.
     * @return the handler
     * @see Marshaller#setEventHandler(ValidationEventHandler)
     * @see ValidationEventHandler
     */
    public static ValidationEventHandler getWriteValidationEventHandler()
    {
        return XmlHelper.writeValidationEventHandler;
    }

    /**
     * Setter method for the write-time validation event handler.
     * @param writeValidationEventHandler
     *        The handler.
     * @see Marshaller#setEventHandler(ValidationEventHandler)
     * @see ValidationEventHandler
     */
    public static void setWriteValidationEventHandler(ValidationEventHandler writeValidationEventHandler)
    {
        XmlHelper.writeValidationEventHandler = writeValidationEventHandler;
    }

    /**
     * Getter method for the Map containing the properties to be used for unmarshalling.
     * @return the Map containing the properties.
     * @see Unmarshaller#setProperty(String, Object)
     */
    public static Map<String, Object> getUnmarshallProperties()
    {
        // Returns the stored map itself, not a copy. Changes made through it apply to every later
        // read in every thread.
        return XmlHelper.unmarshallProperties;
    }

    /**
     * Setter method for the Map containing the properties to be used for unmarshalling.
     * @param unmarshallProperties
     *        The Map containing the properties.
     * @see Unmarshaller#setProperty(String, Object)
     */
    public static void setUnmarshallProperties(Map<String, Object> unmarshallProperties)
    {
        // The map is stored as given and iterated on each read. Later changes by the caller take
        // effect on the next read, and null disables the properties.
        XmlHelper.unmarshallProperties = unmarshallProperties;
    }

    /**
     * Sets the properties to be used for unmarshalling on the given unmarshaller.
     * @param unmarshaller
     *        The unmarshaller.
     * @return the given unmarshaller.
     * @throws JAXBException
     *         if a property is not supported.
     */
    private static Unmarshaller withUnmarshallProperties(Unmarshaller unmarshaller) throws JAXBException
    {
        // A null map means no properties are set. Entries are applied in the map's iteration
        // order, and an unsupported key throws a JAXBException that the read methods turn into an
        // IOException.
        if (XmlHelper.unmarshallProperties != null)
            for (Map.Entry<String, Object> e : XmlHelper.unmarshallProperties.entrySet())
                unmarshaller.setProperty(e.getKey(), e.getValue());
        return unmarshaller;
    }
    
    /**
     * Convenience method that reads an object from the XML source assuming that the schema definition for the given
     * class exists.
     * @param <T>
     *        Class of the object to be read.
     * @param reader
     *        A Reader that points to the XML-serialized form of the object.
     * @param clazz
     *        Class of the object to be read.
     * @return the deserialized object.
     * @throws IOException
     *         if the object cannot be deserialized.
     */
	public static <T> T readFromXml(Reader reader, Class<T> clazz) throws IOException
    {
        try
        {
            JAXBContext jc = XmlHelper.getJAXBContext(clazz);
            // Properties are applied first, then the listener and handler. All of them come from
            // the static fields at the moment of this call.
            Unmarshaller unmarshaller = XmlHelper.withUnmarshallProperties(jc.createUnmarshaller());
            if (XmlHelper.readListener != null)
            {
                unmarshaller.setListener(XmlHelper.readListener);
            }
            if (XmlHelper.readValidationEventHandler != null)
            {
                unmarshaller.setEventHandler(XmlHelper.readValidationEventHandler);
            }
             
            // Unchecked cast. If the root element binds to another class or comes back as a
            // JAXBElement, the ClassCastException appears at the caller's assignment, not here.
            return (T) unmarshaller.unmarshal(reader);
        }
        catch (JAXBException e)
        {
            // JAXBException often has a 'cause' which we can use to produce a more verbose
            // description of the error
            Throwable cause = e.getCause();
			String message;
            // Only a SAXParseException carries a position. The message then reads, for example,
            // "... at line '3' and column '17'."
            if (cause instanceof SAXParseException)
            {
                // We have a more comprehensive description of the message
                message =
                        "Cannot read in an XML file for the class '" + clazz.getName() + "' at line '" +
                                ((SAXParseException) cause).getLineNumber() + "' and column '" +
                                ((SAXParseException) cause).getColumnNumber() + "'.";
            }
            else
            {
                message = "Cannot read in an XML file for the class '" + clazz.getName() + "'";
            }
            
            IOException exception = new IOException(message);
            // Keeps the original JAXBException as the cause so its details stay reachable from the
            // IOException.
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Reads an object with the given class from XML stream. Assumes the schema definition for the given class.
     * @param <T>
     *        Class of the object to be read.
     * @param inputStream
     *        Input stream pointing to XML.
     * @param clazz
     *        Class of the object to be read.
     * @return the deserialized object.
     * @throws IOException
     *         if the object cannot be deserialized.
     */
    public static <T> T readFromXml(InputStream inputStream, Class<T> clazz) throws IOException
    {
        try
        {
            JAXBContext jc = XmlHelper.getJAXBContext(clazz);
            Unmarshaller unmarshaller = XmlHelper.withUnmarshallProperties(jc.createUnmarshaller());
            if (XmlHelper.readListener != null)
            {
                unmarshaller.setListener(XmlHelper.readListener);
            }
            if (XmlHelper.readValidationEventHandler != null)
            {
                unmarshaller.setEventHandler(XmlHelper.readValidationEventHandler);
            }

            return (T) unmarshaller.unmarshal(inputStream);
        }
        catch (JAXBException e)
        {
            // JAXBException often has a 'cause' which we can use to produce a more verbose
            // description of the error
            Throwable cause = e.getCause();
			String message;
            if (cause instanceof SAXParseException)
            {
                // We have a more comprehensive description of the message
                message =
                        "Cannot read in an XML file for the class '" + clazz.getName() + "' at line '" +
                                ((SAXParseException) cause).getLineNumber() + "' and column '" +
                                ((SAXParseException) cause).getColumnNumber() + "'.";
            }
            else
            {
                message = "Cannot read in an XML file for the class '" + clazz.getName() + "'";
            }
            
            IOException exception = new IOException(message);
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Reads an object with the given class from XML stream, validating it against the given schema first.
     * @param <T>
     *        Class of the object to be read.
     * @param inputStream
     *        Input stream pointing to XML.
     * @param schemaInputStream
     *        Input stream containing the schema document.
     * @param clazz
     *        Class of the object to be read.
     * @return the deserialized object.
     * @throws IOException
     *         if the object cannot be deserialized.
     */
    public static <T> T readFromXml(InputStream inputStream, InputStream schemaInputStream, Class<T> clazz)
            throws IOException
    {
        try
        {
            JAXBContext jc = XmlHelper.getJAXBContext(clazz);
            Unmarshaller unmarshaller = XmlHelper.withUnmarshallProperties(jc.createUnmarshaller());
            if (XmlHelper.readListener != null)
            {
                unmarshaller.setListener(XmlHelper.readListener);
            }
            if (XmlHelper.readValidationEventHandler != null)
            {
                unmarshaller.setEventHandler(XmlHelper.readValidationEventHandler);
            }

            // A null schema stream means no schema validation at all. Otherwise the schema is
            // compiled again on every call; it is not cached.
            if (schemaInputStream != null)
            {
                Source source = new StreamSource(schemaInputStream);
                // This is the W3C XML Schema namespace URI; it selects XSD as the schema language.
                SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
                // Throws SAXException if the schema document is malformed or invalid. That
                // exception is handled by the SAX catches below, not the JAXB one.
                Schema schema = schemaFactory.newSchema(source);
                unmarshaller.setSchema(schema);
            }
            return (T) unmarshaller.unmarshal(inputStream);
        }
        catch (JAXBException e)
        {
            // JAXBException often has a 'cause' which we can use to produce a more verbose
            // description of the error
            Throwable cause = e.getCause();
			String message;
            if (cause instanceof SAXParseException)
            {
                // We have a more comprehensive description of the message
                message =
                        "Cannot read in an XML file for the class '" + clazz.getName() + "' at line '" +
                                ((SAXParseException) cause).getLineNumber() + "' and column '" +
                                ((SAXParseException) cause).getColumnNumber() + "'.";
            }
            else
            {
                message = "Cannot read in an XML file for the class '" + clazz.getName() + "'";
            }
            
            IOException exception = new IOException(message);
            exception.initCause(e);
            throw exception;
        }
        catch (SAXParseException e)
        {
            IOException exception =
                    new IOException("Cannot read in an XML file for the class '" + clazz.getName() + "' at line '" +
                            e.getLineNumber() + "' and column '" + e.getColumnNumber() + "'.");
            exception.initCause(e);
            throw exception;
        }
        catch (SAXException e)
        {
            IOException exception = new IOException("Cannot read in an XML file for the class '" + clazz.getName() + "'");
            exception.initCause(e);
            throw exception;
        }
    }
    
    /**
     * Reads an object with the given class from the XML document object model.
     * @param <T>
     *        Class of the object to be read.
     * @param document
     *        DOM containing the XML representation of an object
     * @param clazz
     *        Class of the object to be read.
     * @return the deserialized object.
     * @throws IOException
     *         if the object cannot be deserialized.
     */
    public static <T> T readFromXml(Document document, Class<T> clazz) throws IOException
    {
        try
        {
            JAXBContext jc = XmlHelper.getJAXBContext(clazz);
            Unmarshaller unmarshaller = XmlHelper.withUnmarshallProperties(jc.createUnmarshaller());
            if (XmlHelper.readListener != null)
            {
                unmarshaller.setListener(XmlHelper.readListener);
            }
            if (XmlHelper.readValidationEventHandler != null)
            {
                unmarshaller.setEventHandler(XmlHelper.readValidationEventHandler);
            }
             
            return (T) unmarshaller.unmarshal(document);
        }
        catch (JAXBException e)
        {
            // JAXBException often has a 'cause' which we can use to produce a more verbose
            // description of the error
            Throwable cause = e.getCause();
			String message;
            if (cause instanceof SAXParseException)
            {
                // We have a more comprehensive description of the message
                message =
                        "Cannot read in an XML file for the class '" + clazz.getName() + "' at line '" +
                                ((SAXParseException) cause).getLineNumber() + "' and column '" +
                                ((SAXParseException) cause).getColumnNumber() + "'.";
            }
            else
            {
                message = "Cannot read in an XML file for the class '" + clazz.getName() + "'";
            }
            
            IOException exception = new IOException(message);
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Reads an object with the given class from the XML Node
     * @param <T>
     *        Class of the object to be read.
     * @param node
     *        DOM node containing the XML representation of an object
     * @param clazz
     *        Class of the object to be read.
     * @return the deserialized object.
     * @throws IOException
     *         if the object cannot be deserialized.
     */
    public static <T> T readFromXml(Node node, Class<T> clazz) throws IOException
    {
        try
        {
            JAXBContext jc = XmlHelper.getJAXBContext(clazz);
            Unmarshaller unmarshaller = XmlHelper.withUnmarshallProperties(jc.createUnmarshaller());
            if (XmlHelper.readListener != null)
            {
                unmarshaller.setListener(XmlHelper.readListener);
            }
            if (XmlHelper.readValidationEventHandler != null)
            {
                unmarshaller.setEventHandler(XmlHelper.readValidationEventHandler);
            }
            
            return (T) unmarshaller.unmarshal(node);
        }
        catch (JAXBException e)
        {
            // JAXBException often has a 'cause' which we can use to produce a more verbose
            // description of the error
            Throwable cause = e.getCause();
			String message;
            if (cause instanceof SAXParseException)
            {
                // We have a more comprehensive description of the message
                message =
                        "Cannot read in an XML file for the class '" + clazz.getName() + "' at line '" +
                                ((SAXParseException) cause).getLineNumber() + "' and column '" +
                                ((SAXParseException) cause).getColumnNumber() + "'.";
            }
            else
            {
                message = "Cannot read in an XML file for the class '" + clazz.getName() + "'";
            }
            
            IOException exception = new IOException(message);
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Writes a JAXB-annotated object to the specified <code>Writer</code>.
     * @param instance
     *        A JAXB-annotated object to write.
     * @param writer
     *        A Writer.
     * @throws IOException
     *         if the object cannot be serialized.
     */
	public static void toXml(Object instance, Writer writer) throws IOException
    {
        try
        {
            // The context is built for the wrapped value's class, because a JAXBElement is not
            // itself a bound class. The instance must not be null, and a JAXBElement's value must
            // not be null either, or a NullPointerException escapes without being wrapped.
            Class<? extends Object> clazz = 
            	instance instanceof JAXBElement ? ((JAXBElement) instance).getValue().getClass() : instance.getClass();
            JAXBContext context = XmlHelper.getJAXBContext(clazz);
            Marshaller marshaller = context.createMarshaller();
            if (XmlHelper.writeListener != null)
            {
                marshaller.setListener(XmlHelper.writeListener);
            }
            if (XmlHelper.writeValidationEventHandler != null)
            {
                marshaller.setEventHandler(XmlHelper.writeValidationEventHandler);
            }
            // Unformatted output keeps the whole document free of added line breaks and
            // indentation. Only the OutputStream variant formats.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            marshaller.marshal(instance, writer);
        }
        catch (JAXBException e)
        {
            // The message includes the instance's toString output.
            throw new IOException("Cannot serialize the instance: " + instance, e);
        }
    }
    
    /**
     * Serializes a given transfer object to an XML string.
     * @param instance
     *        Instance to be written into the stream
     * @return the string representation of the object.
     * @throws IOException
     *         if the object cannot be serialized.
     */
    public static String toXml(Object instance) throws IOException
    {
        try
        {
            Class<? extends Object> clazz = 
            	instance instanceof JAXBElement ? ((JAXBElement) instance).getValue().getClass() : instance.getClass();
            JAXBContext context = XmlHelper.getJAXBContext(clazz);
            Marshaller marshaller = context.createMarshaller();
            if (XmlHelper.writeListener != null)
            {
                marshaller.setListener(XmlHelper.writeListener);
            }
            if (XmlHelper.writeValidationEventHandler != null)
            {
                marshaller.setEventHandler(XmlHelper.writeValidationEventHandler);
            }
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            StringWriter writer = new StringWriter();
            marshaller.marshal(instance, writer);

            return writer.toString();
        }
        catch (JAXBException e)
        {
            throw new IOException("Cannot serialize the instance: " + instance, e);
        }
    }
    
    /**
     * Serializes a given transfer object to an XML DOM document. 
     * @param instance
     *        Instance to be written into the stream
     * @return the <code>Document</code> representation of the object.
     * @throws IOException
     *         if the object cannot be serialized.
     */
    public static Document toDocument(Object instance) throws IOException
    {
        try
        {
            Class<? extends Object> clazz = 
            	instance instanceof JAXBElement ? ((JAXBElement) instance).getValue().getClass() : instance.getClass();
            JAXBContext context = XmlHelper.getJAXBContext(clazz);
            Marshaller marshaller = context.createMarshaller();
            if (XmlHelper.writeListener != null)
            {
                marshaller.setListener(XmlHelper.writeListener);
            }
            if (XmlHelper.writeValidationEventHandler != null)
            {
                marshaller.setEventHandler(XmlHelper.writeValidationEventHandler);
            }

            // A new DocumentBuilder is made per call from the shared namespace-aware factory, so
            // namespaces written by the marshaller are kept in the DOM.
            Document document = XmlHelper.getDocumentBuilderFactory().newDocumentBuilder().newDocument();
            marshaller.marshal(instance, document);

            return document;
        }
        catch (JAXBException e)
        {
            throw new IOException("Cannot serialize the instance: " + instance, e);
        }
        catch (ParserConfigurationException e)
        {
            throw new IOException("Cannot serialize the instance: " + instance, e);
        }
    }
    
    /**
     * Writes a JAXB-annotated object to the specified <code>OutputStream</code> as formatted output.
     * @param instance
     *        A JAXB-annotated object to write.
     * @param outputStream
     *        An output stream to write into.
     * @throws IOException
     *         if the object cannot be serialized.
     */
    public static void toXml(Object instance, OutputStream outputStream) throws IOException
    {
        try
        {
            Class<? extends Object> clazz = 
            	instance instanceof JAXBElement ? ((JAXBElement) instance).getValue().getClass() : instance.getClass();
            JAXBContext context = XmlHelper.getJAXBContext(clazz);
            Marshaller marshaller = context.createMarshaller();
            if (XmlHelper.writeListener != null)
            {
                marshaller.setListener(XmlHelper.writeListener);
            }
            if (XmlHelper.writeValidationEventHandler != null)
            {
                marshaller.setEventHandler(XmlHelper.writeValidationEventHandler);
            }
            // Formatted output adds line breaks and indentation, so the written text differs from
            // what the Writer and String variants produce for the same object.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(instance, outputStream);
        }
        catch (JAXBException e)
        {
            throw new IOException("Cannot serialize the instance: " + instance, e);
        }
    }

    /**
     * Factory method to get (or create, in case it doesn't exist) a JAXB context for the given class.
     * @param <T>
     *        Type of the object.
     * @param clazz
     *        Class of the object to be written.
     * @return the respective <code>JAXBContext</code>.
     * @throws JAXBException on errors during creation or retrieval of the respective <code>JAXBContext</code> 
     */
    public static <T> JAXBContext getJAXBContext(Class<T> clazz) throws JAXBException
    {
        // Lock-free fast path. Once a class has a context, later calls only do a ConcurrentHashMap
        // read.
        JAXBContext context = XmlHelper.contextMap.get(clazz);
        if (context == null)
        {
            synchronized (XmlHelper.contextMap)
            {
                // Second lookup under the lock, so two threads that both missed the fast path
                // create only one context per class. The first caller pays for
                // JAXBContext.newInstance, and contexts are never removed from the map.
                context = XmlHelper.contextMap.get(clazz);
                if (context == null)
                {
                    context = JAXBContext.newInstance(clazz);
                    XmlHelper.contextMap.put(clazz, context);
                }
            }
        }
        
        return context;
    }
    
    /**
     * Returns the "inner text" of the specified node by concatenating all the data nodes that are nested into this one.
     * @param node A node in question.
     * @return the "inner text" without any additional transformations (no whitespace-trimming, no removed line breaks,
     * etc.)
     */
    public static String getInnerText(Node node)
    {
        if (node == null)
        {
            throw new IllegalArgumentException("Argument 'node' must not be null.");
        }

        StringBuilder buffer = new StringBuilder();
        XmlHelper.fillInnerText(node, buffer);

        return buffer.toString();
    }

    /**
     * Helper method to "fill in" a <tt>StringBuilder</tt> with the inner text.
     * @param node
     *        Node to get the inner text from.
     * @param buffer
     *        Target StringBuilder.
     */
    public static void fillInnerText(Node node, StringBuilder buffer)
    {
        if (node == null)
        {
            throw new IllegalArgumentException("Argument 'node' must not be null.");
        }
        if (buffer == null)
        {
            throw new IllegalArgumentException("Argument 'buffer' must not be null.");
        }

        // CDATASection is a subtype of Text, so CDATA content is included. Comments and processing
        // instructions are not Text and have no children, so they add nothing. Element attributes
        // are not child nodes, so attribute values are skipped.
        if (node instanceof Text)
        {
            buffer.append(((Text) node).getData());
        }
        else
        {
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++)
            {
                // Recursion depth equals the depth of the subtree below the node.
                XmlHelper.fillInnerText(childNodes.item(i), buffer);
            }
        }
    }

    /**
     * Finds a first XML element with the specified tag as the direct or indirect child of the current node and returns
     * it. If no such node was found, returns <code>null</code>.
     * @param node
     *        Root node (also reference to be excluded from matching).
     * @param tagName
     *        tag of the element to be matched.
     * @return the matching XML element.
     */
    public static Element getElementByTagName(Node node, String tagName)
    {
        if (node == null)
        {
            throw new IllegalArgumentException("Argument 'node' must not be null.");
        }
        if (tagName == null)
        {
            throw new IllegalArgumentException("Argument 'childName' must not be null.");
        }

        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node child = childNodes.item(i);

            // Depth-first, pre-order walk, so the first match in document order wins. The starting
            // node itself is never compared.
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                Element childElement = (Element) child;
                String name = childElement.getTagName();
                // getTagName includes any prefix, so "ns:item" does not match a search for "item".
                if (tagName.equals(name))
                {
                    return childElement;
                }
            }

            Element result = getElementByTagName(child, tagName);
            if (result != null)
            {
                return result;
            }
        }

        return null;
    }

    /**
     * Finds the first direct child element with the matching name or returns <code>null</code> if no such child exists.
     * Does not search deeper than the first level of children.
     * @param node
     *        Node to look for the child element.
     * @param childName
     *        Name of the child element.
     * @return the first child element or <tt>null</tt> if no such element exists.
     */
    public static Element getChildElementByTagName(Node node, String childName)
    {
        if (node == null)
        {
            throw new IllegalArgumentException("Argument 'node' must not be null.");
        }
        if (childName == null)
        {
            throw new IllegalArgumentException("Argument 'childName' must not be null.");
        }

        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node child = childNodes.item(i);

            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                Element childElement = (Element) child;
                String tagName = childElement.getTagName();
                if (childName.equals(tagName))
                {
                    return childElement;
                }
            }
        }
        return null;
    }

    /**
     * Retrieves a list of elements with matching tag names. By default only selects the direct children tag with the
     * specified name. May retrieve the elements through the whole DOM tree under this element (but not containing this).
     * @param node
     *        Node in question.
     * @param childName
     *        Element tag.
     * @param deep
     *        Whether children should be searched deeper than only the first level.
     * @return a list of elements.
     */
    public static List<Element> getChildElementsByTagName(Node node, String childName, boolean deep)
    {
        if (node == null)
        {
            throw new IllegalArgumentException("Argument 'node' must not be null.");
        }
        if (childName == null)
        {
            throw new IllegalArgumentException("Argument 'childName' must not be null.");
        }

        List<Element> childList = new ArrayList<Element>();
        NodeList childNodes = node.getChildNodes();
        collectElements(childNodes, childName, childList, deep);

        return childList;
    }

    /**
     * Helper method used to traverse through all children and collect all the elements with the specified tag.
     * Collection can be deep, if requested through the respective argument; matching elements are not descended into.
     */
    private static void collectElements(NodeList nodes, String childName, List<Element> collectorList, boolean deep)
    {
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node child = nodes.item(i);

            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                Element childElement = (Element) child;
                // A matching element is not descended into, so a same-named element nested inside
                // a match is not collected. For example, <a><a/></a> under the node yields only
                // the outer a, even when deep is true.
                if (childName.equals(childElement.getTagName()))
                {
                    collectorList.add(childElement);
                }
                else if (deep)
                {
                    collectElements(childElement.getChildNodes(), childName, collectorList, deep);
                }
            }
        }
    }    

    /**
     * Parses the XML into an <tt>org.w3c.dom.Document</tt> object, using JAVAX implementation.
     * @param reader
     *        Reader containing the XML document
     * @return a document containing the XML source.
     * @throws IOException
     *         if the object cannot be deserialized.
     */
    public static Document parse(Reader reader) throws IOException
    {
        try
        {
            DocumentBuilderFactory factory = XmlHelper.getDocumentBuilderFactory();
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();

            // Every failure, including a parser configuration problem, surfaces as an IOException
            // with the original exception as its cause. The reader is left open.
            return documentBuilder.parse(new InputSource(reader));
        }
        catch (Exception e)
        {
            IOException exception = new IOException("Cannot parse the XML");
            exception.initCause(e);
            throw exception;
        }
    }
    
    /**
     * Parses the XML into an <tt>org.w3c.dom.Document</tt> object, using JAVAX implementation.
     * @param inputStream
     *        Input stream containing the XML
     * @return a document containing the XML source.
     * @throws IOException
     *         if the object cannot be deserialized.
     */
    public static Document parse(InputStream inputStream) throws IOException
    {
        try
        {
            DocumentBuilderFactory factory = XmlHelper.getDocumentBuilderFactory();
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            
            return documentBuilder.parse(new InputSource(inputStream));
        }
        catch (Exception e)
        {
            IOException exception = new IOException("Cannot parse the XML");
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Returns the text representation of the given node, without the XML declaration.
     * @param node
     *        node to be serialized into XML-string.
     * @return resulting string
     * @throws IOException
     *         if the object cannot be serialized.
     */
    public static String toXml(Node node) throws IOException
    {
        StringWriter writer = new StringWriter();
        XmlHelper.toXml(node, writer);

        return writer.toString();
    }
    
    /**
     * Writes the given node into a writer, without the XML declaration.
     * @param node
     *        node to be serialized into XML-string.
     * @param writer
     *        Writer to serialize into.
     * @throws IOException
     *         if the object cannot be serialized.
     */
    public static void toXml(Node node, Writer writer) throws IOException
    {
        try
        {
            TransformerFactory transformerFactory = XmlHelper.getTransformerFactory();
            // A new Transformer per call, with no stylesheet, so this is an identity copy of the
            // node.
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            Result outputTarget = new StreamResult(writer);
            transformer.transform(new DOMSource(node), outputTarget);
        }
        catch (Exception e)
        {
            IOException exception = new IOException("Cannot write the XML into a string");
            exception.initCause(e);
            throw exception;
        }
    }
    
    /**
     * Writes the given node into an output stream, optionally without the XML declaration. The stream stays open
     * after the writing.
     * @param node
     *        node to be serialized into XML-string.
     * @param outputStream
     *        Stream to serialize the node into.
     * @param omitXmlDeclaration
     *        Whether the XML declaration should be omitted.
     * @throws IOException
     *         if the object cannot be serialized.
     */
    public static void toXml(Node node, OutputStream outputStream, boolean omitXmlDeclaration) throws IOException
    {
        try
        {
            TransformerFactory transformerFactory = XmlHelper.getTransformerFactory();
            Transformer transformer = transformerFactory.newTransformer();
            if (omitXmlDeclaration)
            {
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            }
            Result outputTarget = new StreamResult(outputStream);
            // Without the omit flag, the output starts with an XML declaration.
            transformer.transform(new DOMSource(node), outputTarget);
        }
        catch (Exception e)
        {
            IOException exception = new IOException("Cannot write the XML into a string");
            exception.initCause(e);
            throw exception;
        }
    }
    
    /**
     * Reads the inner XML of the given element and returns it as a string.
     * @param element
     *        XML element in the DOM document.
     * @return the resulting string containing XML source.
     * @throws IOException
     *         if the object cannot be serialized.
     */
    public static String getInnerXml(Element element) throws IOException
    {
        try
        {
            StringWriter writer = new StringWriter();
            TransformerFactory transformerFactory = XmlHelper.getTransformerFactory();
            Transformer transformer = transformerFactory.newTransformer();
            // Required here because each transform call would otherwise write its own XML
            // declaration before every child.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            Result outputTarget = new StreamResult(writer);
            NodeList nodeList = element.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                Node node = nodeList.item(i);
                // Each child is transformed on its own into the same writer. The children's text
                // is joined in document order, and the element's own tag and attributes are left
                // out.
                transformer.transform(new DOMSource(node), outputTarget);
            }

            return writer.toString();
        }
        catch (Exception e)
        {
            IOException exception = new IOException("Cannot write the XML into a string");
            exception.initCause(e);
            throw exception;
        }
    }


    /**
     * Factory method for the cached, namespace-aware <tt>DocumentBuilderFactory</tt>.
     * @return a <tt>DocumentBuilderFactory</tt> associated with this class.
     */
    public static DocumentBuilderFactory getDocumentBuilderFactory()
    {
        DocumentBuilderFactory factory = XmlHelper.documentBuilderFactoryReference.get();
        if (factory == null)
        {
            factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            try
            {
                // Turns off external general and parameter entities and external DTD loading, so
                // parsing does not read files or URLs that the document names. These three calls
                // share one try block: if the implementation rejects the first or second feature,
                // the ones after it are never set.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (ParserConfigurationException e)
            {
                // the parser does not support these features; it keeps its defaults
            }
            factory.setXIncludeAware(false);

            // The factory is published only after all features are set, so other threads never see
            // a partly configured factory. Concurrent first calls may each build and store their
            // own factory; the last set is the one kept.
            XmlHelper.documentBuilderFactoryReference.set(factory);
        }

        return factory;
    }

    /**
     * Factory method for the cached <tt>TransformerFactory</tt>.
     * @return a <tt>TransformerFactory</tt> associated with this class.
     * @throws TransformerFactoryConfigurationError on errors related to the factory
     */
    public static TransformerFactory getTransformerFactory() throws TransformerFactoryConfigurationError
    {
        TransformerFactory factory = XmlHelper.transformerFactoryReference.get();
        if (factory == null)
        {
            // Lazily created on first use and then shared; the same publication rule as the
            // document builder factory applies.
            factory = TransformerFactory.newInstance();
            XmlHelper.transformerFactoryReference.set(factory);
        }

        return factory;
    }

    /**
     * Factory method to get the cached <tt>XPathFactory</tt>. 
     * @return the default <tt>XPathFactory</tt>
     */
    public static XPathFactory getXPathBuilderFactory()
    {
        XPathFactory factory = XmlHelper.xpathFactoryReference.get();
        if (factory == null)
        {
            // Lazily created on first use and then shared. Each query still makes its own XPath
            // object from it.
            factory = XPathFactory.newInstance();
            XmlHelper.xpathFactoryReference.set(factory);
        }

        return factory;
    }

    /**
     * Evaluates the XPath expression in the context of the given node and returns the resulting <tt>Node</tt>.
     * @param node
     *        The root node for evaluation of expression.
     * @param xpath
     *        X-path query string to be evaluated on the node.
     * @return the <tt>Node</tt> where the XPath expression returns the only node (or the first node) .
     * @throws IOException
     *         on errors compiling or executing the expression.
     */
    public static Node queryNode(Node node, String xpath) throws IOException
    {
        try
        {
            // A fresh XPath object and compiled expression are made per call, sharing only the
            // factory. No namespace context is set, so a prefixed name in the expression fails
            // with an IOException.
            XPathExpression expression = XmlHelper.getXPathBuilderFactory().newXPath().compile(xpath);
            // Returns the first matching node in document order, or null when nothing matches.
            return (Node) expression.evaluate(node, XPathConstants.NODE);
        }
        catch (XPathExpressionException e)
        {
            throw new IOException("Cannot apply the XPath '" + xpath + "' on a given node", e);
        }
    }

    /**
     * Evaluates the XPath expression in the context of the given node and returns the result as the given type.
     * @param node
     *        The root node for evaluation of expression.
     * @param xpath
     *        X-path query string to be evaluated on the node.
     * @param returnType
     *        The type of result to be returned.
     * @return an evaluation result.
     * @throws IOException
     *         on errors compiling or executing the expression.
     */
    public static Object queryObject(Node node, String xpath, QName returnType) throws IOException
    {
        try
        {
            XPathExpression expression = XmlHelper.getXPathBuilderFactory().newXPath().compile(xpath);

            // returnType should be one of the XPathConstants QNames. Any other value makes
            // evaluate throw IllegalArgumentException, which is not wrapped.
            return expression.evaluate(node, returnType);
        }
        catch (XPathExpressionException e)
        {
            throw new IOException("Cannot apply the XPath '" + xpath + "' on a given node", e);
        }
    }

    /**
     * Returns the result of the transformation in String (XML and/or dependent on the XSLT called for this method .
     * @param inputValue
     *        XML input document as a Node.
     * @param transformation
     *        XSLT code (Transformation logic) asText.<br>
     *        Also external XMLs can be injected as document(file) where the variable 'file" is then set in this
     *        parameter
     * @return the transformed string.
     * @throws IOException
     *         in case of errors
     */
    public static String transformToText(Node inputValue, String transformation) throws IOException
    {
        try
        {
            // The stylesheet string is compiled on every call; nothing is cached.
            Transformer transformer =
                    XmlHelper.getTransformerFactory().newTransformer(
                            new StreamSource(new StringReader(transformation)));
            DOMSource source = new DOMSource(inputValue);
            StringWriter writer = new StringWriter();
            transformer.transform(source, new StreamResult(writer));

            return writer.toString();
        }
        catch (TransformerConfigurationException e)
        {
            throw new IOException("Caused by TransformerConfigurationException", e);
        }
        catch (TransformerFactoryConfigurationError e)
        {
            throw new IOException("Caused by TransformerFactoryConfigurationError", e);
        }
        catch (TransformerException e)
        {
            throw new IOException("Caused by TransformerException", e);
        }
    }

    /**
     * Returns the result of the transformation in String (XML and/or dependent on the XSLT called for this method .
     * @param inputValue
     *        XML input document as a stream.
     * @param transformation
     *        XSLT code (Transformation logic) asText.<br>
     *        Also external XMLs can be injected as document(file) where the variable 'file" is then set in this
     *        parameter
     * @return the transformed string.
     * @throws IOException
     *         in case of errors
     */
    public static String transformToText(InputStream inputValue, String transformation) throws IOException
    {
        try
        {
            Transformer transformer =
                    XmlHelper.getTransformerFactory().newTransformer(
                            new StreamSource(new StringReader(transformation)));
            // The input stream is read but not closed.
            StreamSource source = new StreamSource(inputValue);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(source, result);

            return writer.toString();
        }
        catch (TransformerConfigurationException e)
        {
            throw new IOException("Caused by TransformerConfigurationException", e);
        }
        catch (TransformerFactoryConfigurationError e)
        {
            throw new IOException("Caused by TransformerFactoryConfigurationError", e);
        }
        catch (TransformerException e)
        {
            throw new IOException("Caused by TransformerException", e);
        }
    }
}
