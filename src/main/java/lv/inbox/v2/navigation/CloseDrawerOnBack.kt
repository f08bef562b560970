/*
 * Suspends while the drawer animates shut, returning once it is closed.
 */
package lv.inbox.v2.navigation

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawerOnBack(drawerState: DrawerState) {
    drawerState.close()
}
