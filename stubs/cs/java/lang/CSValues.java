// Stand-in for the maker's cs.java framework: written from its callers in src/main/java.
package cs.java.lang;

import cs.java.collections.CSList;

public interface CSValues<T>
{
    CSList<T> values();
}
