/*
 * Renders one participant's result row with photo, name, final result, target and arrow count. The
 * row is kept so that a list click handler can read its result back through data().
 */
package cs.rcherz.view.competition;

import cs.android.view.CSRowView;
import cs.android.viewbase.CSView;
import cs.rcherz.R;
import cs.rcherz.view.main.RcherzController;

import static cs.java.lang.CSLang.format;
import static cs.java.lang.CSLang.is;

public class CompetitionUserView extends CSView implements CSRowView<CompetitionUsersRow> {

  public CompetitionUserView(RcherzController parent) {
    super(R.layout.competition_users_item);
    _parent = parent;
  }

  private CompetitionUsersRow _row;
  private RcherzController _parent;

  @Override
  public CompetitionUsersRow data() {
    return _row;
  }

  @Override
  public void load(final CompetitionUsersRow row) {
    _row = row;
    view(R.id.competition_detail_row_user_image).image(_row.result.photoUrl());
    // The name is prefixed with the position when one is set; for example, position 3 and name Ann
    // give "3 Ann". Otherwise only the user name is shown.
    setText(R.id.competition_detail_row_user_name,
            is(_row.result.position()) ? _row.result.position() + " " + _row.result.userName() : _row.result.userName());
    setText(R.id.competition_detail_row_user_result, _row.result.finalResult());
    setText(R.id.competition_detail_row_user_target, _row.result.target());
    // The hits value fills the placeholder, so 12 gives "after 12 arrows".
    setText(R.id.competition_detail_row_user_hits, format("after %s arrows", _row.result.hits()));
    // The save button's visibility is first set from the result's unsaved flag, and the save
    // progress indicator is then hidden.
    updateOffline(_row.result.unsaved());
    view(R.id.competition_detail_row_user_save_button).hide();
    hide(R.id.competition_detail_row_user_save_progress);
  }

  private void updateOffline(boolean unsaved) {
    show(unsaved, R.id.competition_detail_row_user_save_button);
  }
}
