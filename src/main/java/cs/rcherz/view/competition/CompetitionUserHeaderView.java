/*
 * Header row of the competition participants list: load keeps the row so data() can return it and
 * shows the header text of the row's category.
 */
package cs.rcherz.view.competition;

import cs.android.view.CSRowView;
import cs.android.viewbase.CSView;
import cs.rcherz.R;

public class CompetitionUserHeaderView extends CSView implements CSRowView<CompetitionUsersRow> {

  public CompetitionUserHeaderView() {
    super(R.layout.competition_users_header_item);
  }

  private CompetitionUsersRow _row;

  @Override
  public CompetitionUsersRow data() {
    return _row;
  }

  @Override
  public void load(final CompetitionUsersRow row) {
    _row = row;
    setText(R.id.competition_detail_row_header_title, row.category.info().header());
  }
}
