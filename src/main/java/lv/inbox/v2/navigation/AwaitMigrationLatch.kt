package lv.inbox.v2.navigation

import java.util.concurrent.TimeUnit
import lv.inbox.v2.BaseApplication

/**
 * Waits up to 5 seconds for the migration latch in BaseApplication; returns whether it
 * completed within that time.
 */
private suspend fun awaitMigrationLatch(): Boolean {
    // A false result means the 5 second wait ran out.
    return BaseApplication.migrationCompleteLatch.await(5, TimeUnit.SECONDS)
}
