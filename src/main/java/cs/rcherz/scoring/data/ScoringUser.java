/*
 * Server data for one user's entry in a competition, identified for CSID by userId. Fields are
 * read from and written to the entry's own keys. The detailed Result is built lazily from the
 * "resultDetail" data using resultId and then cached. shootOffSum reads the last distance of the
 * last day.
 */
package cs.rcherz.scoring.data;

import cs.android.json.CSJSONObject;
import cs.java.lang.CSID;
import cs.java.lang.CSLang;
import cs.rcherz.data.main.ServerData;
import cs.rcherz.data.results.Result;
import cs.rcherz.data.results.ResultDay;
import cs.rcherz.data.results.ResultDistance;

import java.util.List;

import static cs.java.lang.CSLang.warn;

public class ScoringUser extends ServerData implements CSID {
    public ScoringUser() {
    }

    public ScoringUser(CSJSONObject json) {
        super();
        load(json);
    }

    /**
     * Keeps input order with one result id per user; an empty list gives an empty list.
     */
    public static List<String> toResultIDs(List<ScoringUser> scoringUsers) {
        List<String> result = CSLang.list();
        for (ScoringUser scoringUser : scoringUsers) {
            result.add(scoringUser.resultId());
        }
        return result;
    }

    public boolean hasPhoto() {
        return getBoolean("hasPhoto");
    }

    /**
     * Reads the same "photoUrl" key as photo(), which photo(String) overwrites.
     */
    public String image() {
        return getString("photoUrl");
    }

    public String name() {
        return getString("name");
    }

    public String photo() {
        return getString("photoUrl");
    }

    public Integer setSystemScore() {
        return getInteger("setSystemScore");
    }

    public String targetNumber() {
        return getString("targetNumber");
    }

    public String userId() {
        return getString("userId");
    }

    public Integer shootOffSum() {
        // Only the final distance of the final day counts. If that distance is not a shoot-off, a
        // warning is logged and null is returned instead of a sum.
        ResultDay lastDay = result().days().last();
        ResultDistance lastDistance = lastDay.distances().last();
        if (!lastDistance.isShootOff()) {
            warn("Last distance is not ShootOff");
            return null;
        }
        return lastDistance.sum();
    }

    @Override
    public String id() {
        return userId();
    }

    public Result result() {
        if (CSLang.no(_resultDetail)) {
            return _resultDetail = load(new Result(resultId()), "resultDetail");
        } else {
            return _resultDetail;
        }
    }

    private Result _resultDetail;

    public String resultId() {
        return getString("resultId");
    }

    public void photo(String value) {
        put("photoUrl", value);
    }

    public void setSystemScore(int value) {
        put("setSystemScore", value);
    }
}
