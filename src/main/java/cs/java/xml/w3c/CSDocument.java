/*
 * Exposes the root element of an XML document through a single getter.
 */
package cs.java.xml.w3c;

public interface CSDocument {

    CSElement getDocumentElement();

}
