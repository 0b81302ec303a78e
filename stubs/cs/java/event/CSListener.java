// Stand-in for the maker's cs.java framework: written from its callers in src/main/java.
package cs.java.event;

public interface CSListener<T>
{
    void onEvent(CSEvent.EventRegistration registration, T argument);
}
