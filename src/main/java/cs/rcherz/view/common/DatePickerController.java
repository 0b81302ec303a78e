/*
 * Shows a date editor whose picker starts at a given date, or at today when none is given. When
 * the done menu item is clicked, it hands the picked date to a callback and hides itself. The
 * start date is stored in the constructor and pushed into the picker in onCreate.
 */
package cs.rcherz.view.common;

import cs.android.viewbase.CSInViewController;
import cs.java.callback.CSRunWith;
import cs.java.lang.CSLang;
import cs.rcherz.R;
import cs.rcherz.view.main.RcherzController;

import java.util.Calendar;
import java.util.Date;

public class DatePickerController extends RcherzController {

    private CSRunWith<Date> _onDoneClick;
    private Date _date;

    public DatePickerController(CSInViewController controller, Date defaultDate, CSRunWith<Date> onDoneClick) {
        super(controller, layout(R.layout.editor_date));

        _date = CSLang.is(defaultDate) ? defaultDate : new Date();
        _onDoneClick = onDoneClick;

        menu(R.id.menu_done).onClick(() -> {

            // The date is read from the picker when done is clicked, so it includes every change
            // the user made since onCreate.
            _onDoneClick.run(getDate(R.id.date_editor_picker));
            hide();
        });

    }

    @Override
    protected void onCreate() {
        super.onCreate();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(_date);

        // Calendar.MONTH is zero-based, which is the month index DatePicker.init expects. The null
        // listener means the picker's value is only read when done is clicked.
        getDatePicker(R.id.date_editor_picker).init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        hideOnViewClick();
    }


}
