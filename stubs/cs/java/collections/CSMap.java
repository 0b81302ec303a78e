// Stand-in for the maker's cs.java framework: written from its callers in src/main/java.
package cs.java.collections;

import java.util.LinkedHashMap;

public class CSMap<K, V> extends LinkedHashMap<K, V>
{
}
