/*
 * Scrolls a user's result list to the end that should be scored next, and restores the old scroll
 * offset when there is no such end. The day, distance and end indexes of the last edited end are
 * saved per user by onEditEnd and read back only when the controller is constructed. initialize is
 * then called for each end widget to pick a target widget. onCreate defers the scroll until after
 * layout, and onPause stores the current offset as the fallback for next time.
 */
package cs.rcherz.scoring.view;

import cs.java.callback.CSRun;
import cs.rcherz.data.results.ResultDay;
import cs.rcherz.data.results.ResultDistance;
import cs.rcherz.data.results.ResultEnd;
import cs.rcherz.scoring.R;
import cs.rcherz.scoring.data.ScoringUser;
import cs.rcherz.scoring.model.ScoringModel;
import cs.rcherz.view.main.RcherzController;
import cs.rcherz.view.result.ResultEndWidget;

import static cs.java.lang.CSLang.doLater;
import static cs.java.lang.CSLang.no;

public class ScoringResultScrollController extends RcherzController {

/**
 * All three indexes default to -1 when nothing was saved, so every real index is greater. For
 * example, day 0 then counts as later, and the first empty end in the list becomes the target.
 */
private int _lastOpenedDayIndex            ;
private int _lastOpenedDistanceIndex       ;
private int _lastOpenedEndIndex            ;
private ResultEndWidget _nextEmptyEndView  ;
private ResultEndWidget _firstEmptyEndWidget;
/**
 * Every settings key is prefixed with this user's id, so each archer keeps separate positions.
 */
private ScoringUser   _user                ;

//-----------------------------------------------------------------------------------------------

public ScoringResultScrollController(ScoringResultController resultController, ScoringUser user) {
	super(resultController);

	_user                  = user;
	_lastOpenedDayIndex    = ScoringModel.model().settings().loadInteger(lastOpenedDayIndexId()     , -1);
	_lastOpenedDistanceIndex   = ScoringModel.model().settings().loadInteger(lastOpenedDistanceIndexId()  , -1);
	_lastOpenedEndIndex        = ScoringModel.model().settings().loadInteger(lastOpenedEndIndexId()      , -1);
}


//-----------------------------------------------------------------------------------------------

private String lastOpenedDayIndexId()        { return _user.userId() + "lastOpenedDayIndex"     ; }
private String lastOpenedDistanceIndexId()   { return _user.userId() + "lastOpenedDistanceIndex"; }
private String lastOpenedEndIndexId()        { return _user.userId() + "lastOpenedEndIndex"     ; }

//-----------------------------------------------------------------------------------------------

public void initialize(ResultDay resultDay, ResultDistance resultDistance, ResultEnd end, ResultEndWidget endView) {
	// Called once per end widget in display order; only the first empty end past the last edited
	// one is kept. Day, then distance, then end decide which comes later, and the end index must be
	// strictly greater so the edited end itself is skipped.
	if (no(_nextEmptyEndView) && (resultDay.index() != _lastOpenedDayIndex ? resultDay.index() > _lastOpenedDayIndex
			: resultDistance.index() != _lastOpenedDistanceIndex ? resultDistance.index() > _lastOpenedDistanceIndex
			: end.index() > _lastOpenedEndIndex))
		if (end.isEmptyResults())
			_nextEmptyEndView = endView;
	// This fallback is the first empty end anywhere in the list, with no regard to the last edited
	// position. It is used when no empty end follows the edited one.
	if (no(_firstEmptyEndWidget))
		if (end.isEmptyResults())
			_firstEmptyEndWidget = endView;
}

//-----------------------------------------------------------------------------------------------

public void onEditEnd(ResultEndWidget widget) {
	// Only the indexes are written here; the fields above keep their old values until a new
	// controller is built.
	ScoringModel.model().settings().save(lastOpenedDayIndexId()      , widget.day().index());
	ScoringModel.model().settings().save(lastOpenedDistanceIndexId() , widget.distance().index());
	ScoringModel.model().settings().save(lastOpenedEndIndexId()      , widget.end().index());
}

//-----------------------------------------------------------------------------------------------

@Override public void onPause() {
	super.onPause();
	// The raw pixel offset is saved so it can be restored when no empty end exists.
	int y = view(R.id.scoring_item_detail_scrollView).asScroll().getScrollY();
	ScoringModel.model().settings().save(scrollPositionId(), y);
}

//-----------------------------------------------------------------------------------------------

@Override protected void onCreate() {
	super.onCreate();
	// Deferred because widget positions and the scroll view height are only known after layout.
	doLater(new CSRun() { @Override public void run() {
	                           view(R.id.scoring_item_detail_scrollView).asScroll().scrollTo(0, getScrollToYPosition());
	                       } });
}

//-----------------------------------------------------------------------------------------------

private int getScrollToYPosition() {
	// With no empty end at all, the saved offset is used, or 0 for a user without one.
	if (no(_nextEmptyEndView) && no(_firstEmptyEndWidget))
		return ScoringModel.model().settings().loadInteger(scrollPositionId(), 0);
	// Centres the chosen end in the scroll view by subtracting half the view height from the
	// widget's top. For example, a top of 1200 in an 800-pixel view scrolls to 800.
	return (no(_nextEmptyEndView) ? _firstEmptyEndWidget : _nextEmptyEndView)
		.getTopRelativeTo(view(R.id.scoring_item_detail_scrollView).asView()) - view(R.id.scoring_item_detail_scrollView).getHeight() / 2;
}

//-----------------------------------------------------------------------------------------------

private String scrollPositionId() {
	return _user.userId() + "detail_scroll_position";
}

}
