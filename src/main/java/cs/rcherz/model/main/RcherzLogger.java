/*
 * Logger that writes each message both to Android's logcat, tagged with the application name, and
 * to an in-memory text buffer that logString() returns. Every message starts with the current date
 * and time. The buffer is trimmed from the front so it stays bounded, both on each write and on
 * low memory.
 */
package cs.rcherz.model.main;

import android.util.Log;

import cs.android.lang.CSApplication;
import cs.android.lang.CSLogger;
import cs.android.viewbase.CSContextController;
import cs.java.lang.CSLang;
import cs.java.lang.CSTextInterface;

import java.text.DateFormat;
import java.util.Date;

import static cs.java.lang.CSLang.text;

class RcherzLogger extends CSContextController implements CSLogger
{
    private final CSApplication _application;
    private final DateFormat _dateFormat = DateFormat.getDateTimeInstance();
    private final CSTextInterface _logText = text();
    /**
     * Character limit of 2,621,440 (2.5 × 1,048,576); above it, addMemoryMessage drops the oldest
     * 1,048,576 characters.
     */
    private static final double MAX_SIZE = 1024 * 1024 * 2.5;

    RcherzLogger(CSApplication app)
    {
        _application = app;
    }

    public void onLowMemory()
    {
        // Keeps only the last 1,048,576 characters; for example, a 1,500,000-character log loses
        // its first 451,424.
        int down = _logText.length() - 1024 * 1024;
        if (down > 0)
            _logText.cut(0, down);
    }

    public void error(Object... message)
    {
        String messageString = createMessage(message).toString();

        addMemoryMessage("Error: " + messageString);
        Log.e(_application.name(), messageString);
    }

    public void error(Throwable exc, Object... message)
    {
        CSTextInterface text = createMessage(message);

        // The memory log gets the stack trace appended, while logcat gets only the message text.
        addMemoryMessage("Error: " + text.addSpace().add(CSLang.createTraceString(exc)));

        Log.e(_application.name(), text.toString());
    }

    public void info(Object... message)
    {
        String messageString = createMessage(message).toString();
        addMemoryMessage(messageString);
        Log.i(_application.name(), messageString);
    }

    @Override public String logString()
    {
        return _logText.toString();
    }

    public void warn(Object... message)
    {
        String messageString = createMessage(message).toString();
        addMemoryMessage("Warn: " + messageString);
        Log.w(_application.name(), messageString);
    }

    public void warn(Throwable exc, Object... message)
    {
        CSTextInterface text = createMessage(message);
        addMemoryMessage(text.addSpace().add(CSLang.createTraceString(exc)));
        Log.w(_application.name(), text.toString(), exc);
    }

    private void addMemoryMessage(CharSequence message)
    {
        // Each entry is " - ", then the message, then a blank line.
        _logText.add(" - ").add(message).addLine().addLine();

        // Keep the in-memory log bounded by dropping the oldest megabyte
        if (_logText.length() > MAX_SIZE)
            _logText.cut(0, 1024 * 1024);
    }

    private CSTextInterface createMessage(Object... message)
    {
        // A localized date-time stamp comes first; each part of the message follows it with a
        // space after it, so the text ends in a space.
        CSTextInterface text = text(_dateFormat.format(new Date())).addSpace();

        for (Object entry : message)
            text.add(entry).addSpace();

        return text;
    }
}
