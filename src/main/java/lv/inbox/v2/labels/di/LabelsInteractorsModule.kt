/*
 * Hilt module chaining the label layers: the DAO and server service from LabelDatabaseModule feed
 * one repository, which in turn backs one interactor.
 */
package lv.inbox.v2.labels.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import lv.inbox.v2.labels.data.local.UserLabelRepository
import lv.inbox.v2.labels.data.local.UserLabelsDao
import lv.inbox.v2.labels.data.server.LabelsInteractor
import lv.inbox.v2.labels.data.server.LabelsService

@Module
@InstallIn(SingletonComponent::class)
object LabelsInteractorsModule {

    /**
     * The constructor takes the service first, then the DAO, the reverse of this parameter list.
     */
    @Provides
    @Singleton
    fun provideLabelsRepository(
        labelsDao: UserLabelsDao,
        labelsService: LabelsService
    ): UserLabelRepository = UserLabelRepository(labelsService, labelsDao)

    @Provides
    @Singleton
    fun provideLabelsInteractorsModule(
        labelRepository: UserLabelRepository
    ): LabelsInteractor = LabelsInteractor(labelRepository)
}
