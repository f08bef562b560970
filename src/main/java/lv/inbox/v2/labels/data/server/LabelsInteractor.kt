/*
 * Wraps each label repository call in a flow that first emits a loading state, then one data state
 * per value the repository emits, and ends with an error state if the repository fails. The work
 * runs on the IO dispatcher through flowOn. The methods share only the repository and need no call
 * order.
 */
package lv.inbox.v2.labels.data.server

import io.ktor.client.statement.HttpResponse
import java.nio.channels.UnresolvedAddressException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.local.UserLabelRepository
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.network.NetworkError

class LabelsInteractor(private val labelRepository:UserLabelRepository) {

    fun updateLabel(userLabel: UserLabel):Flow<DataState<HttpResponse>> = flow {
        emit(DataState.loading())
        try {
            labelRepository.updateLabel(userLabel).collect{
                emit(DataState.data(message = null,data = it))
            }
        }catch (ex:Exception){
            // A null exception message becomes the text "null" through toString().
            emit(DataState.error<HttpResponse>(ex.message.toString()))
        }
    }.flowOn(Dispatchers.IO)

    fun deleteLabel(labelId:Int):Flow<DataState<HttpResponse>> = flow {
        emit(DataState.loading())
        try {
            labelRepository.deleteLabel(labelId).collect {
                emit(DataState.data(message = null, data = it))
            }
        }catch (e:Exception){
            emit(DataState.error<HttpResponse>(e.message.toString()))
        }
    }.flowOn(Dispatchers.IO)

    fun saveLabel(userLabel: UserLabel): Flow<DataState<List<UserLabel>?>> = flow {
        emit(DataState.loading())
        try {
            labelRepository.savelabel(userLabel).collect {
                emit(DataState.data(message = null, data = it))
            }
        }catch (ex:Exception){
            // Unlike update and delete, a null message falls back to "Unknown error" here.
            emit(DataState.error<List<UserLabel>?>(message = ex.message ?: "Unknown error"))
        }
    }.flowOn(Dispatchers.IO)


    fun getLabels():Flow<DataState<List<UserLabel>?>> = flow {
        emit(DataState.loading())

        // The catch operator handles only failures from the repository flow and the map step.
        emitAll(labelRepository.getLabels()
            .map { DataState.data<List<UserLabel>?>(message = null,data = it) }
            .catch {
                emit(DataState.error<List<UserLabel>?>(
                    message = when(it){
                        // NetworkError.NoInternetOrDns is matched by equality and
                        // UnresolvedAddressException by type; any other failure gives an empty
                        // message.
                        NetworkError.NoInternetOrDns -> { "No internet connection" }
                        is UnresolvedAddressException -> { "No internet connection" }
                        else -> { ""
                    } }))
            })
    }.flowOn(Dispatchers.IO)

}
