/*
 * Server data for one competition as used in scoring. The user list comes from the top-level
 * "results" array and is cached after its first build. Every other getter reads a field of the
 * nested "competition" object again on each call.
 */
package cs.rcherz.scoring.data;

import cs.android.json.CSJSONData;
import cs.java.collections.CSList;
import cs.java.lang.CSLang;
import cs.rcherz.data.main.ServerData;

public class ScoringCompetition extends ServerData {
    private CSList<ScoringUser> _users;

    public CSList<ScoringUser> users() {
        // The list is created on the first call, and later calls return that same instance.
        if (CSLang.no(_users)) {
            return _users = createList("results", ScoringUser.class);
        }
        return _users;
    }

    CSJSONData competition() {
        return getData("competition");
    }

    public String competitionDate() {
        return competition().getString("time");
    }

    public String competitionId() {
        return competition().getString("id");
    }

    public String competitionIcon() {
        String competitionIcon = competition().getString("competitionImage");
        // An empty competitionImage falls back to the target's iconUrl, so a competition without
        // its own image shows the target icon.
        return CSLang.empty(competitionIcon) ? targetIcon() : competitionIcon;
    }

    public String targetIcon() {
        return competition().getString("iconUrl");
    }

    public String competitionName() {
        return competition().getString("name");
    }

    public String competitionPlace() {
        return competition().getString("place");
    }

    public Integer endLockInterval() {
        return competition().getInteger("endLockInterval");
    }

    public String galleryUUID() {
        return competition().getString("galleryUUID");
    }

    public Boolean isHeadToHead() {
        return competition().getBoolean("isHeadToHead");
    }

    public String pin() {
        return competition().getString("pin");
    }

    public String shootingPlace() {
        return competition().getString("shootingPlace");
    }
}
