/*
 * Builds the app's server requests and the base URL they go to. The base URL comes from the
 * rcherz.server system property when it is set, otherwise from the developer-server setting in
 * RcherzServerBase, otherwise from the production constant. Each load or send method builds a
 * Request from an endpoint path and parameters and returns the result of getCached, get or post.
 * Error reports gather app details, device details and the in-memory log into one text body.
 */
package cs.rcherz.model.main;

import android.os.Build;

import cs.android.rpc.CSResponse;
import cs.java.callback.CSRun;
import cs.java.lang.CSLang;
import cs.rcherz.data.competition.CompetitionCategories;
import cs.rcherz.data.main.ServerData;
import cs.rcherz.data.main.UploadProfileImageData;
import cs.rcherz.data.targetfaces.TargetFaces;
import cs.rcherz.model.request.ImageUploadRequest;
import cs.rcherz.model.request.Request;

import java.io.File;

import static cs.java.lang.CSLang.is;

public class RcherzServer extends RcherzServerBase
{
    public static final String BASE_URL = "https://archery-server.example";
    public static final String DEVELOPMENT_URL = "https://devel.archery-server.example";

    public RcherzServer(RcherzModel model)
    {
        super(model);
    }

    @SuppressWarnings("WeakerAccess")
    public String URL()
    {
        // Appends the English path segment; with no overrides, this is BASE_URL followed by
        // "/en/".
        return getBaseURL() + "/en/";
    }

    public String getBaseURL()
    {
        // The system property overrides both the setting and the constants, and it is read on
        // every call.
        if (System.getProperty("rcherz.server") != null) return System.getProperty("rcherz.server");
        if (isDevelServer()) return DEVELOPMENT_URL;
        return BASE_URL;
    }

    public CSResponse<CompetitionCategories> loadCompetitionCategories(String entityID)
    {
        return new Request<>("mobile/v2/competitions/getCategories", new CompetitionCategories(), "id", entityID).getCached();
    }

    public CSResponse sendErrorReport(String errorTitle, Exception exception)
    {
        String log = createStringForErrorReport(errorTitle, exception);
        // The whole report built by createStringForErrorReport is sent as the single "log" post
        // parameter.
        return new Request<>("mobile/users/sendErrorReport").logPost(false).post("log", log);
    }

    protected String createStringForErrorReport(String errorTitle, Exception exception)
    {
        String text;

        // Debug builds start the report with a header line; other builds start with empty text.
        if (CSLang.isDebugBuild()) text = "Development Report\n";
        else text = "";

        // App name, version and key hash, with a final newline item to end the line.
        text +=
                CSLang.asString(", ",
                                RcherzModel.model().name(),
                                CSLang.application().version(),
                                getAppKeyHash(),
                                "\n");

        text += errorTitle;

        text +=
                CSLang.asString(", ",
                                System.getProperty("os.version"),
                                Build.VERSION.RELEASE,
                                Build.DEVICE,
                                Build.MODEL,
                                Build.PRODUCT,
                                Build.BRAND,
                                Build.DISPLAY,
                                Build.UNKNOWN,
                                Build.HARDWARE,
                                Build.ID,
                                Build.MANUFACTURER,
                                Build.SERIAL,
                                Build.USER,
                                Build.HOST,
                                "\n");

        // The stack trace is added only when an exception is given; a null exception still sends
        // the title, device details and log.
        if (is(exception)) text += "Exception:\n" + CSLang.createTraceString(exception) + "\n";
        // Needs RcherzModel.model() to be set, as the header line does; the log text comes from
        // RcherzLogger's buffer.
        text += "Log:\n" + RcherzModel.model().logger().logString() + "\n";

        return text;
    }

    public Request<TargetFaces> loadTargetFaces()
    {
        return new Request<>("mobile/formats/describeAllTargetFaces", new TargetFaces()).title("Loading target data").getCached();
    }

    public ImageUploadRequest uploadCompetitionPhoto(File photoFile, String action, String competitionId)
    {
        ImageUploadRequest request = new ImageUploadRequest(action, photoFile);
        // The competition id goes into the request's URL parameters, not into the uploaded body.
        request.url().add("competitionId", competitionId);

        return request;
    }

    public CSResponse<UploadProfileImageData> updateProfileImage(File profileImageFile, String userId)
    {
        return new Request<>("mobile/users/uploadPhoto", new UploadProfileImageData()).add("userId", userId).post("photo", profileImageFile);
    }

    public Request<ServerData> pushRegister(String token, String username, boolean register)
    {
        // The flag is sent as the text "true" or "false" through string concatenation, not through
        // toParam's "1"/"0".
        return new Request<>("mobile/push/register", token, username, "register", "" + register).get();
    }

    public <T extends ServerData> void processSendRequest(Request request, CSRun run)
    {
        // Runs the given callback at once and does not look at the request.
        run.run();
    }

    public boolean onResponseFailed(CSResponse response)
    {
        // Always returns false without looking at the response; processOnRequestFailed below does
        // the same for requests.
        return false;
    }

    public <T extends ServerData> boolean processOnRequestFailed(Request<T> request)
    {
        return false;
    }
}
