/*
 * Lets the user pick several archers from a competition's category lists and load them all into
 * scoring at once. An anonymous subclass of the competition users list switches the list to
 * multiple choice. After each search filter, it rechecks the rows of archers held in
 * _selectedResults, so the selection survives filtering. Each tap toggles an archer's membership
 * in _selectedResults and enables the add button while the list has checked rows. Add wraps every
 * selected result in a row and hands the loadUsers request to response.
 */
package cs.rcherz.scoring.view;

import android.widget.ListView;

import cs.android.viewbase.CSOnMenu;
import cs.java.collections.CSList;
import cs.rcherz.data.competition.CompetitionCategories;
import cs.rcherz.data.competition.CompetitionCategoryResult;
import cs.rcherz.scoring.R;
import cs.rcherz.scoring.model.ScoringModel;
import cs.rcherz.view.competition.CompetitionUsersListController;
import cs.rcherz.view.competition.CompetitionUsersRow;
import cs.rcherz.view.main.RcherzController;

import static cs.java.lang.CSLang.findIndexById;
import static cs.java.lang.CSLang.iterate;
import static cs.java.lang.CSLang.list;

public class ScoringLoadByCompetitionController extends RcherzController {

    private CompetitionUsersListController _competitionUsersController;
    /**
     * Holds the selection; the list's check marks are rebuilt from it after every filter.
     */
    private CSList<CompetitionCategoryResult> _selectedResults = list();
    private CompetitionCategories _categories;

    public ScoringLoadByCompetitionController(ScoringCodeDialog parent, CompetitionCategories competitionCategories) {
        super(parent.inView(), layout(R.layout.scoring_load_users_by_competition));
        _categories = competitionCategories;
        _competitionUsersController = new CompetitionUsersListController(this, _categories) {
            {
                // Runs as an instance initializer after the super constructor, so _listController
                // already exists here.
                _listController.asAbsListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }

            @Override
            protected void filterUsers() {
                super.filterUsers();
                // Clearing first matters because filtered positions shift. Checks left from the
                // previous filter would mark other archers.
                _listController.unCheckAll();
                for (CompetitionCategoryResult user : iterate(_selectedResults)) {
                    // A selected archer that the search hides has no row to check.
                    int index = findIndexById(_filteredRows, user);
                    if (index >= 0)
                        _listController.asListView().setItemChecked(index, true);
                }
            }
        }.setOnResultClick(result -> {
            // A tap on an already selected result removes it, so the same result never enters the
            // selection twice.
            if (_selectedResults.contains(result)) {
                _selectedResults.delete(result);
            } else {
                _selectedResults.add(result);
            }
            getButton(R.id.scoring_loadByCompetition_button_add).setEnabled(_competitionUsersController.usersList().getCheckedRows().size() > 0);
        });
    }

    @Override
    public void onPrepareOptionsMenu(CSOnMenu menu) {
        super.onPrepareOptionsMenu(menu);
        // Shows the search item that drives filterUsers.
        menu.show(R.id.menu_search);
    }

    private void onAddClick() {
        // Loads the whole selection, including archers that the search hides from the list.
        CSList<CompetitionUsersRow> rows = list();
        for (CompetitionCategoryResult result : _selectedResults) rows.add(new CompetitionUsersRow(null, result));
        response(ScoringModel.model().scoring().loadUsers(rows));
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        view(R.id.scoring_loadByCompetition_image).image(_categories.competition().image());
        view(R.id.scoring_loadByCompetition_name).text(_categories.competition().name());
        view(R.id.scoring_loadByCompetition_organisation).text(_categories.competition().organisationName());
        getFrame(R.id.scoring_loadByCompetition_frame).addView(_competitionUsersController.asView());
        // Starts disabled because nothing is selected when the screen is created.
        getButton(R.id.scoring_loadByCompetition_button_add).setEnabled(false);
        view(R.id.scoring_loadByCompetition_button_add).onClick((v) -> {
            onAddClick();
        });
    }
}
