/*
 * One entry of the participants list. A null result makes it a category header with type 0 and a
 * null id; otherwise it is a participant row with type 1 whose id is the result's id.
 */
package cs.rcherz.view.competition;

import cs.java.lang.CSID;
import cs.rcherz.data.competition.CompetitionCategory;
import cs.rcherz.data.competition.CompetitionCategoryResult;

import static cs.java.lang.CSLang.is;

public class CompetitionUsersRow implements CSID {

  final CompetitionCategory category;
  public final CompetitionCategoryResult result;

  CompetitionUsersRow(final CompetitionCategory category) {
    this.category = category;
    this.result = null;
  }

  public CompetitionUsersRow(final CompetitionCategory category, final CompetitionCategoryResult result) {
    this.category = category;
    this.result = result;
  }

  @Override
  public String id() {
    return is(result) ? result.id() : null;
  }

  int getRowType() {
    return is(result) ? 1 : 0;
  }

}
