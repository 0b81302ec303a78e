/*
 * Attribute collection read by position, through a count and an indexed lookup.
 */
package cs.java.xml.w3c;

public interface CSNamedNodeMap {

    int    getLength();

    CSNode item(int index);

}
