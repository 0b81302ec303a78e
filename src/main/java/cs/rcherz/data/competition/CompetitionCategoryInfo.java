/*
 * Category info block exposing only its header string.
 */
package cs.rcherz.data.competition;

import cs.rcherz.data.main.ServerData;

public class CompetitionCategoryInfo extends ServerData {

    public String header() {
        return getString("header");
    }

}
