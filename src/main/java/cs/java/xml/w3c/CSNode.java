/*
 * Generic node with a name and value, plus a check and conversion for element nodes.
 */
package cs.java.xml.w3c;

public interface CSNode {

    CSElement asElement();

    String    getNodeName();

    String    getNodeValue();

    boolean isElement();

}
