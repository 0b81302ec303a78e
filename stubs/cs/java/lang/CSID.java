// Stand-in for the maker's cs.java framework: written from its callers in src/main/java.
package cs.java.lang;

public interface CSID
{
    String id();
}
