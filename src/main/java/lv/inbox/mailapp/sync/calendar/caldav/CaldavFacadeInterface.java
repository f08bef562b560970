package lv.inbox.mailapp.sync.calendar.caldav;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;

import java.net.URISyntaxException;
import java.util.List;

/**
 * The account's calendars on the CalDAV server and in the local calendar provider.
 */
public interface CaldavFacadeInterface {

    /**
     * The calendars in the account's calendar home on the server.
     */
    CalendarList getCalendarList(Context context) throws Exception;

    /**
     * Removes the account's calendars, and with them their events, from the calendar provider.
     */
    void resetLocalCalendars() throws Exception;

    interface Factory {
        CaldavFacadeInterface create(Account account, ContentProviderClient client) throws URISyntaxException;
    }

    final class CalendarList {
        private final List<Calendar> calendarList;

        public CalendarList(List<Calendar> calendarList) {
            this.calendarList = calendarList;
        }

        public List<Calendar> getCalendarList() {
            return calendarList;
        }
    }

    final class Calendar {
        public final String href;
        public final String displayName;

        public Calendar(String href, String displayName) {
            this.href = href;
            this.displayName = displayName;
        }
    }
}
