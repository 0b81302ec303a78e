// Stand-in for the maker's cs.java framework: written from its callers in src/main/java.
package cs.java.callback;

public interface CSRun
{
    void run();
}
