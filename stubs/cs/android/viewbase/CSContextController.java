// Stand-in for the maker's cs.android framework: written from its callers in src/main/java.
package cs.android.viewbase;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.format.DateFormat;
import android.util.Base64;

import java.security.MessageDigest;
import java.text.ParseException;
import java.util.Date;

import cs.android.CSAndroidApplication;
import cs.android.CSHasContext;

public class CSContextController extends ContextWrapper implements CSHasContext
{
    public CSContextController()
    {
        super(CSAndroidApplication.instance());
    }

    public CSContextController(CSHasContext parent)
    {
        super(parent.context());
    }

    protected CSContextController(Context base)
    {
        super(base);
    }

    public Context context()
    {
        return getBaseContext();
    }

    public <T> T service(String name, Class<T> type)
    {
        return type.cast(getSystemService(name));
    }

    public PackageInfo getPackageInfo()
    {
        try
        {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("deprecation")
    public String getAppKeyHash()
    {
        try
        {
            Signature[] signatures = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) return "";
            MessageDigest digest = MessageDigest.getInstance("SHA");
            digest.update(signatures[0].toByteArray());
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public String dateFormat(Date date)
    {
        return date == null ? "" : DateFormat.getDateFormat(this).format(date);
    }

    public Date dateFormatParse(String text)
    {
        return parse(DateFormat.getDateFormat(this), text);
    }

    public String timeFormat(Date date)
    {
        return date == null ? "" : DateFormat.getTimeFormat(this).format(date);
    }

    public Date timeFormatParse(String text)
    {
        return parse(DateFormat.getTimeFormat(this), text);
    }

    private static Date parse(java.text.DateFormat format, String text)
    {
        try
        {
            return text == null ? null : format.parse(text);
        }
        catch (ParseException e)
        {
            return null;
        }
    }
}
