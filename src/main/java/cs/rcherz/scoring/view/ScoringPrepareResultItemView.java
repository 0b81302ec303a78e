/*
 * Row for one archer in the preparation list. Load binds the image, name, target number, club and
 * format, and wires the delete button to ScoringPrepareController.delete, which removes the archer
 * from the model and reloads the list.
 */
package cs.rcherz.scoring.view;

import android.view.View;

import cs.android.view.CSRowView;
import cs.android.view.adapter.CSClick;
import cs.android.viewbase.CSView;
import cs.rcherz.scoring.R;
import cs.rcherz.scoring.data.ScoringUser;

public class ScoringPrepareResultItemView extends CSView<View> implements CSRowView<ScoringUser> {

    private ScoringUser _data;
    private ScoringPrepareController _parent;

    public ScoringPrepareResultItemView(ScoringPrepareController parent) {
        super(parent, layout(R.layout.scoring_prepare_item));
        _parent = parent;
    }

    public ScoringUser data() {
        return _data;
    }

    public void load(ScoringUser data) {
        _data = data;
        // The handler reads _data when clicked, so it deletes whichever archer the row is bound to
        // at that moment.
        new CSClick(this, R.id.button_delete) {
            @Override
            public void onClick(View v) {
                _parent.delete(_data);
            }
        };
        view(R.id.scoring_prepare_item_image).image(data.image());
        view(R.id.scoring_prepare_item_name).text(data.name());
        // Target and club rows collapse when their text is empty.
        view(R.id.scoring_prepare_item_target).text(data.targetNumber()).hideIfEmpty();
        view(R.id.scoring_prepare_item_club).text(data.result().club()).hideIfEmpty();
        view(R.id.scoring_prepare_item_format).text(data.result().formatName());
    }
}
