/*
 * Stands in for a server call without network. It builds the request URL and marks the request as
 * sending. After a fixed one-second delay it loads a canned JSON object into the data and reports
 * success. The canned reply comes from a map for get and post, or from a raw resource for
 * get(int). Every path through process ends in success; no failure is ever reported.
 */
package cs.rcherz.model.request;

import cs.android.json.CSJSON;
import cs.android.json.CSJSONObject;
import cs.android.rpc.CSResponse;
import cs.java.callback.CSRun;
import cs.java.collections.CSMap;
import cs.java.net.CSURL;
import cs.rcherz.data.main.ServerData;
import cs.rcherz.model.main.RcherzModel;

import java.io.InputStream;
import java.util.Map;

import static cs.java.lang.CSLang.*;

public class RequestMock<T extends ServerData> extends CSResponse<T> {

   private CSMap _postValues;

   public RequestMock(String method, T defaultData, Object... parameters) {
      // The method is appended straight to the server URL, and the parameters are passed as
      // strings, unlike Request, which sets the method on the URL.
      super(new CSURL(RcherzModel.model().server().URL() + method, strings(parameters)));
      _data = defaultData;
   }

   public RequestMock(String method, Object... parameters) {
      this(method, (T) new ServerData(), parameters);
   }

   public CSResponse<T> get(CSMap returns) {
      info("sending get to: ", url(), " server returning: ", CSJSON.toJSONString(returns));
      process(json(returns));
      return this;
   }

   private void process(CSJSONObject returns) {
      // Reports the request as sending at once, like Request.send, before the delayed reply.
      sending(this);
      // The 1000 ms delay makes the reply arrive later, as a real one would, rather than during
      // the call.
      doLater(1000, new CSRun() {
         @Override
         public void run() {
            _data.load(returns);
            success(_data);
         }
      });
   }

   public CSResponse<T> get(int res) {
      // The raw resource is read fully to a string and the stream closed before parsing.
      InputStream stream = getResources().openRawResource(res);
      String content = asString(stream);
      close(stream);
      info("sending get to: ", url(), " server returning: ", content);
      process(CSJSON.parse(content).asObject());
      return this;
   }

   public CSResponse post(String key, Object value, Map returns) {
      // Only one key/value pair is kept, replacing any earlier one; it is used just for the log
      // line.
      _postValues = map(key, value);
      info("sending post to: ", url(), " postData: ",
                                   CSJSON.toJSONString(_postValues),
                                   " server returning: ",
                                   CSJSON.toJSONString(returns));
      process(json(returns));
      return this;
   }
}
