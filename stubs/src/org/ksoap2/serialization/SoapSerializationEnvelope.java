/*
 * Stand-in for ksoap2-android: writes the request SoapObject as a SOAP 1.1 envelope and reads
 * the answer: the one child of the operation's response element, or the fault it carries.
 */
package org.ksoap2.serialization;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public boolean dotNet;

    private SoapObject request;
    private Object response;
    private SoapFault fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object request) {
        this.request = (SoapObject) request;
    }

    public Object getResponse() throws SoapFault {
        if (fault != null) {
            throw fault;
        }
        return response;
    }

    /** The request as the text of a SOAP 1.1 envelope. */
    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        xml.append('<').append(request.name).append(" xmlns=\"").append(request.namespace).append("\">");
        for (PropertyInfo property : request.properties) {
            xml.append('<').append(property.name).append(dotNet ? "" : " xmlns=\"\"").append('>');
            xml.append(escape(String.valueOf(property.value)));
            xml.append("</").append(property.name).append('>');
        }
        xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    /** Reads the service's answer: the result, or the fault that getResponse() throws. */
    public void read(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(in);
        Element body = firstChild(document.getDocumentElement());
        Element answer = body == null ? null : firstChild(body);
        if (answer != null && "Fault".equals(answer.getLocalName())) {
            fault = new SoapFault(text(answer, "faultcode"), text(answer, "faultstring"));
            return;
        }
        // Only the first child element of the response element becomes the result, and any further
        // children are dropped. The ksoap2 library's getResponse() instead returns a Vector of all
        // the children when there is more than one.
        Element result = answer == null ? null : firstChild(answer);
        response = result == null ? null : value(result);
    }

    private static Object value(Element element) {
        if (firstChild(element) == null && element.getTextContent().length() > 0) {
            // A leaf element with text is returned here as a plain String. The ksoap2 library
            // gives a SoapPrimitive for such a value, so code that casts the result to
            // SoapPrimitive works against the library but not against this stub.
            return element.getTextContent();
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child = firstChild(element); child != null; child = next(child)) {
            PropertyInfo property = new PropertyInfo();
            property.setName(child.getLocalName());
            property.setValue(value(child));
            object.addProperty(property);
        }
        return object;
    }

    private static String text(Element parent, String name) {
        for (Element child = firstChild(parent); child != null; child = next(child)) {
            if (name.equals(child.getLocalName())) {
                return child.getTextContent();
            }
        }
        return "";
    }

    private static Element firstChild(Node node) {
        Node child = node.getFirstChild();
        while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    private static Element next(Node node) {
        Node sibling = node.getNextSibling();
        while (sibling != null && sibling.getNodeType() != Node.ELEMENT_NODE) {
            sibling = sibling.getNextSibling();
        }
        return (Element) sibling;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
