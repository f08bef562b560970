package lv.inbox.v2.widget

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import lv.inbox.v2.messagelist.EnvelopeInteractor
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDao

/**
 * Hilt entry point that gives widget code access to dependencies from the
 * singleton component.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface WidgetEntryPoint {
    /**
     * Widgets cannot take constructor injection, so these accessors expose bindings from the
     * singleton component.
     */
    fun envelopeDao(): EnvelopeDao
    fun envelopeInteractor(): EnvelopeInteractor
}
