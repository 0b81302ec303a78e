/*
 * Shows a time picker seeded from a given date and, when the done menu item is pressed, passes the
 * picked time to the caller's callback and closes itself.
 */
package cs.rcherz.view.common;

import cs.android.viewbase.CSInViewController;
import cs.java.callback.CSRun;
import cs.java.callback.CSRunWith;
import cs.rcherz.R;
import cs.rcherz.view.main.RcherzController;

import java.util.Calendar;
import java.util.Date;

import static cs.java.lang.CSLang.is;

public class TimePickerController extends RcherzController {

  private Date _date;
  private CSRunWith<Date> _onDoneClick;

  public TimePickerController(final CSInViewController parent,
                              final Date date,
                              final CSRunWith<Date> onDoneClick) {
    super(parent, layout(R.layout.editor_time));
    // A null date falls back to the current moment, so onCreate always has a date to read hour and
    // minute from.
    _date = is(date) ? date : new Date();
    _onDoneClick = onDoneClick;
    menu(R.id.menu_done).onClick(new CSRun() {
      @Override
      public void run() {
        _onDoneClick.run(getTime(R.id.time_editor_picker));
        hide();
      }
    });
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    final Calendar c = Calendar.getInstance();
    c.setTime(_date);
    // Only the hour of day (24-hour) and the minute are copied into the picker. For example, 18:05
    // sets hour 18 and minute 5; the date's day plays no part here.
    getTimePicker(R.id.time_editor_picker).setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
    getTimePicker(R.id.time_editor_picker).setCurrentMinute(c.get(Calendar.MINUTE));
    hideOnViewClick();
  }
}
