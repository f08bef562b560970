/*
 * Checks DateUtil's same-day test and its choice between showing a time and showing a date. The
 * expected strings come from the platform's formats for the same context, so the results don't
 * depend on the test machine's locale.
 */
package lv.inbox.mailapp.util

import android.content.Context
import android.text.format.DateFormat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DateUtilTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun todayMeansTheSameCalendarDay() {
        // Adding -1 to the day of year rolls back over month and year starts, so yesterday is also
        // correct on the first of a month.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }.time
        assertTrue(DateUtil.isToday(Date()))
        assertFalse(DateUtil.isToday(yesterday))
    }

    @Test
    fun todayShowsTheTimeAndAnOlderYearTheWholeDate() {
        val now = Date()
        assertEquals(DateFormat.getTimeFormat(context).format(now), DateUtil.dateToString(now, context).toString())
        // set changes only the year, month and day and keeps the time of day; the earlier year is
        // what the test expects to select the full date format.
        val old = Calendar.getInstance().apply { set(2019, Calendar.MARCH, 5) }.time
        assertEquals(DateFormat.getDateFormat(context).format(old), DateUtil.dateToString(old, context).toString())
    }
}
