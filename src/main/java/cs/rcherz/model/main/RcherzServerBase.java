/*
 * Converts between Date objects and the server's fixed US-locale text formats: yyyy-MM-dd,
 * HH:mm:ss, and both joined by a space. It also formats Dates for display using the device's date
 * and time settings. The parse helpers log bad input and return null, and the display formatters
 * turn null into an empty string, so a failed parse passes through formatDate or formatTime as "".
 * It also stores whether the developer server is selected.
 */
package cs.rcherz.model.main;

import android.text.format.DateFormat;

import cs.android.CSHasContext;
import cs.android.model.CSSettings;
import cs.android.viewbase.CSContextController;
import cs.java.lang.CSLang;
import cs.rcherz.push.RcherzPushManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static cs.java.lang.CSLang.empty;
import static cs.java.lang.CSLang.set;

public class RcherzServerBase extends CSContextController
{
    private static final String DEVELOPER_SERVER_SETTING_KEY = "developer_server";
    /**
     * Static formatters shared by all instances; Locale.US keeps digits and separators the same
     * whatever the device locale is.
     */
    private static SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private static SimpleDateFormat _dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public RcherzServerBase(CSHasContext model)
    {
        super(model);
    }

    protected String toParam(boolean value)
    {
        // Server-style boolean: true gives "1" and false gives "0".
        if (value) return "1";
        return "0";
    }

    public String formatDate(String date)
    {
        // A string that cannot be parsed becomes null in parseDate and then "" here.
        return formatDate(parseDate(date));
    }

    public String toServerDateTime(Date dateTime)
    {
        if (empty(dateTime)) return "";

        return _dateTimeFormat.format(dateTime);
    }

    public String toServerDate(Date date)
    {
        if (empty(date)) return "";

        return _dateFormat.format(date);
    }

    public String formatDate(Date date)
    {
        if (set(date))
        {
            try
            {
                // Uses the device's short date pattern from the user's settings; any failure is
                // logged and gives "".
                return DateFormat.getDateFormat(this).format(date);
            }
            catch (Exception e)
            {
                CSLang.error(e);
            }
        }

        return "";
    }

    public Date parseDate(String date)
    {
        try
        {
            // parse reads from the start and ignores trailing characters, so a full date-time
            // string parses to its date part.
            return _dateFormat.parse(date);
        }
        catch (ParseException e)
        {
            CSLang.warn(e);
        }

        return null;
    }

    @SuppressWarnings("unused")
    public Date parseTime(String time)
    {
        try
        {
            return _timeFormat.parse(time);
        }
        catch (ParseException e)
        {
            CSLang.warn(e);
        }

        return null;
    }

    public Date parseDateTime(String dateTime)
    {
        try
        {
            return _dateTimeFormat.parse(dateTime);
        }
        catch (ParseException e)
        {
            CSLang.warn(e);
        }

        return null;
    }

    @SuppressWarnings("unused")
    public String dateTimeToDate(String dateTime)
    {
        if (set(dateTime))
        {
            try
            {
                // Any exception from parsing or formatting is logged and gives "".
                return DateFormat.getDateFormat(this).format(fromDateTime(dateTime));
            }
            catch (Exception e)
            {
                CSLang.error(e);
            }
        }

        return "";
    }

    public Date fromDateTime(String dateTime)
    {
        try
        {
            return _dateTimeFormat.parse(dateTime);
        }
        catch (ParseException e)
        {
            // Same parse as parseDateTime, but a failure is logged as an error rather than a
            // warning.
            CSLang.error(e);
        }

        return null;
    }

    public String formatTime(String date)
    {
        return formatTime(parseTime(date));
    }

    public String formatTimeFromDateTime(String dateTime)
    {
        return formatTime(parseDateTime(dateTime));
    }

    public String formatTime(Date time)
    {
        if (set(time))
        {
            try
            {
                return DateFormat.getTimeFormat(this).format(time);
            }
            catch (Exception e)
            {
                CSLang.error(e);
            }
        }

        return "";
    }

    public String toServerTime(Date date)
    {
        if (empty(date)) return "";

        return _timeFormat.format(date);
    }

    public boolean isDevelServer()
    {
        // Kept in settings, so the choice lasts across restarts and is used by
        // RcherzServer.getBaseURL.
        return CSSettings.get().loadBoolean(DEVELOPER_SERVER_SETTING_KEY);
    }

    public void setDevelServer(boolean isDevel)
    {
        CSSettings.get().save(DEVELOPER_SERVER_SETTING_KEY, isDevel);
        // Called after the save, so push re-registration sees the newly chosen server setting.
        RcherzPushManager.reRegister(this);
    }
}
