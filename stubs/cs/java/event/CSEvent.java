// Stand-in for the maker's cs.java framework: written from its callers in src/main/java.
package cs.java.event;

import java.util.ArrayList;
import java.util.List;

public class CSEvent<T>
{
    private final List<EventRegistration> _registrations = new ArrayList<>();

    public static class EventRegistration
    {
        private final CSEvent<?> _event;
        private final CSListener<Object> _listener;

        @SuppressWarnings("unchecked")
        private EventRegistration(CSEvent<?> event, CSListener<?> listener)
        {
            _event = event;
            _listener = (CSListener<Object>) listener;
        }

        public void cancel()
        {
            _event._registrations.remove(this);
        }
    }

    public EventRegistration add(CSListener<T> listener)
    {
        EventRegistration registration = new EventRegistration(this, listener);
        _registrations.add(registration);
        return registration;
    }

    public void fire(T argument)
    {
        for (EventRegistration registration : new ArrayList<>(_registrations))
            if (_registrations.contains(registration)) registration._listener.onEvent(registration, argument);
    }
}
