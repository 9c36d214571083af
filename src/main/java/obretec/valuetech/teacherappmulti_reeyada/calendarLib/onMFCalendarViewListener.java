package obretec.valuetech.teacherappmulti_reeyada.calendarLib;

/**
 * Callbacks of MFCalendarView.
 */
public interface onMFCalendarViewListener {

    /**
     * The calendar now shows another month; month is 1-12 and monthName is in the device language.
     */
    void onDisplayedMonthChanged(int month, int year, String monthName);

    /**
     * A day was tapped; date is "yyyy-MM-dd" with Western digits.
     */
    void onDateChanged(String date);
}
