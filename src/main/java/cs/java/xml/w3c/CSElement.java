/*
 * Element view giving its attributes, child nodes, tag name and text content.
 */
package cs.java.xml.w3c;

public interface CSElement {

    CSNamedNodeMap getAttributes();

    CSNodeList getChildNodes();

    String getNodeName();

    String getTextContent();

}
