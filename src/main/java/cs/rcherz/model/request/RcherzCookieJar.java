/*
 * Keeps OkHttp cookies in memory, keyed by host, plus a separate list of login cookies.
 * loadForRequest(HttpUrl) returns the login cookies followed by that host's cookies, so login
 * cookies go with requests to every host.
 */
package cs.rcherz.model.request;

import cs.java.collections.CSList;
import cs.java.net.CSURL;

import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import static cs.java.lang.CSLang.*;

public class RcherzCookieJar implements CookieJar {

   private final Map<String, List<Cookie>> _cookieStore = map();
   private CSList<Cookie> _loginCookies = list();

   @Override
   public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
      // Each response replaces the host's stored list rather than merging with it.
      _cookieStore.put(url.host(), cookies);
   }

   @Override
   public CSList<Cookie> loadForRequest(HttpUrl url) {
      CSList ret = list(_loginCookies);
      List<Cookie> cookies = _cookieStore.get(url.host());
      return set(cookies) ? ret.append(cookies) : ret;
   }

   /**
    * Unlike the HttpUrl variant, returns only the host's cookies, without the login cookies, and
    * an empty list when none are stored.
    */
   public List<Cookie> loadForRequest(CSURL url) {
      List<Cookie> cookies = _cookieStore.get(HttpUrl.parse(url.toString()).host());
      return set(cookies) ? cookies : list();
   }

   public void saveLoginCookies(List<Cookie> cookies) {
      // Replaces any earlier login cookies.
      _loginCookies = list(cookies);
   }

}
