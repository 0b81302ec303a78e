/*
 * Lists a competition's participants grouped by category, with a header row before each category's
 * results, and narrows the list by a case-insensitive name search. loadRows flattens the
 * categories into _rows. filterUsers then copies either all of those rows or a matching subset
 * into _filteredRows and hands them to the list controller. Reloading fetches the categories from
 * the server, loads them into the existing categories object and rebuilds both lists. The refresh
 * button and pull-to-refresh both start a reload.
 */
package cs.rcherz.view.competition;

import android.view.View;

import cs.android.rpc.CSResponse;
import cs.android.view.CSSearchController;
import cs.android.view.adapter.CSClick;
import cs.android.view.list.CSListController;
import cs.java.callback.CSRun;
import cs.java.callback.CSRunWith;
import cs.java.collections.CSList;
import cs.rcherz.R;
import cs.rcherz.data.competition.CompetitionCategories;
import cs.rcherz.data.competition.CompetitionCategory;
import cs.rcherz.data.competition.CompetitionCategoryResult;
import cs.rcherz.model.main.RcherzModel;
import cs.rcherz.view.main.RcherzController;

import static cs.java.lang.CSLang.empty;
import static cs.java.lang.CSLang.is;
import static cs.java.lang.CSLang.list;
import static cs.java.lang.CSString.containsCaseInsensitive;

public class CompetitionUsersListController extends RcherzController {

  protected CSListController<CompetitionUsersRow> _listController;
  /**
   * The displayed rows: positionViewType reads this list by position, so it must stay the list
   * last passed to reload on the list controller.
   */
  protected final CSList<CompetitionUsersRow> _filteredRows = list();
  protected CompetitionCategories _categories;
  private CSList<CompetitionUsersRow> _rows = list();
  private CSSearchController _search;

  public CompetitionUsersListController(RcherzController parent, CompetitionCategories categories) {
    super(parent, layout(R.layout.competition_users));
    _search = new CSSearchController(this, R.id.menu_search);
    _categories = categories;
    _listController = new CSListController<CompetitionUsersRow>(
      this,
      R.id.competition_detail_users_list,
      viewType -> {
        // View type 0 is a category header and any other type is a participant row, matching
        // CompetitionUsersRow.getRowType; viewTypes(2) declares both.
        if (viewType == 0)
          return new CompetitionUserHeaderView();
        else
          return new CompetitionUserView(this);
      })
      .viewTypes(2)
      .positionViewType(position -> _filteredRows.at(position).getRowType())
      .onItemClick((position, rowView) -> {
        // Header rows have a null result, so clicks on them do nothing, and every click does
        // nothing until setOnResultClick has been called.
        if (is(_onResultClick) && is(rowView.data().result))
          _onResultClick.run(rowView.data().result);
      });

    _listController.setEmptyView(R.id.competition_detail_users_list_empty);
    _listController.emptyView().text("No participants to show");
    loadRows();
    // Every query change refilters the rows; the search starts out not expanded.
    _search.expanded(false).setQueryListener(query -> filterUsers());
  }

  public CSListController<CompetitionUsersRow> usersList() {
    return _listController;
  }

  protected void filterUsers() {
    _filteredRows.clear();
    if (empty(_search.query())) {
      _filteredRows.addAll(_rows);
    } else
      for (final CompetitionCategory category : _categories.categories()) {
        final CSList<CompetitionCategoryResult> filtered = list();
        for (final CompetitionCategoryResult r : category.results())
          if (containsCaseInsensitive(r.userName(), _search.query()))
            filtered.add(r);
        if (!empty(filtered)) {
          _filteredRows.add(new CompetitionUsersRow(category));
          for (final CompetitionCategoryResult r : filtered)
            _filteredRows.add(new CompetitionUsersRow(category, r));
        }
      }
    _listController.reload(_filteredRows);
  }

  /**
   * Builds one header row per category followed by a row per result, in category order.
   */
  private void loadRows() {
    _rows.clear();
    for (CompetitionCategory category : _categories.categories()) {
      _rows.add(new CompetitionUsersRow(category));
      for (CompetitionCategoryResult result : category.results())
        _rows.add(new CompetitionUsersRow(category, result));
    }
    // Refiltering after each rebuild keeps any current query applied to the new data.
    filterUsers();
  }

  public void reload(final boolean showResponse) {
    CSResponse response = RcherzModel.model().server().loadCompetitionCategories(_categories.competition().id()).
      reload(true).
      onSuccess(new CSRunWith<CompetitionCategories>() {
        @Override
        public void run(CompetitionCategories competitionCategories) {
          // The fetched categories are loaded into the existing _categories object, and the rows
          // are then rebuilt from it.
          _categories.load(competitionCategories);
          loadRows();
        }
      }).onDone(new CSRun() {
      @Override
      public void run() {
        // Stops the pull-to-refresh indicator once the request is done.
        getPull(R.id.competition_detail_users_pull).setRefreshing(false);
      }
    });

    // The refresh button passes true and pull-to-refresh passes false; false routes the response
    // through showFailed instead of response.
    if (showResponse)
      response(response);
    else
      showFailed(response);
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    view(R.id.competition_detail_users_button_refresh).onClick(new CSClick() {
      @Override
      public void onClick(View view) {
        reload(true);
      }
    });
    getPull(R.id.competition_detail_users_pull).setOnRefreshListener(() -> reload(false));
  }

  private CSRunWith<CompetitionCategoryResult> _onResultClick;

  public CompetitionUsersListController setOnResultClick(final CSRunWith<CompetitionCategoryResult> onResultClick) {
    _onResultClick = onResultClick;
    return this;
  }
}
