/*
 * Ordered child-node list read by count and index, the same way as CSNamedNodeMap.
 */
package cs.java.xml.w3c;

public interface CSNodeList {

    int    getLength();

    CSNode item(int index);

}
