/*
 * ListDataBase of ScoringUser entries under the "results" key, the same key that
 * ScoringCompetition.users reads.
 */
package cs.rcherz.scoring.data;

import cs.rcherz.data.common.ListDataBase;

public class ScoringUsers extends ListDataBase<ScoringUser> {
    public ScoringUsers() {
        super("results");
    }

    @Override
    public ScoringUser invoke() {
        return new ScoringUser();
    }
}
