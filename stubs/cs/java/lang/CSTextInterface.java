// Stand-in for the maker's cs.java framework: written from its callers in src/main/java.
package cs.java.lang;

public interface CSTextInterface extends CharSequence
{
    CSTextInterface add(Object value);

    CSTextInterface addSpace();

    CSTextInterface addLine();

    CSTextInterface cut(int start, int end);

    CSTextInterface cutEnd(int count);

    CSTextInterface leaveStart(int count);
}
