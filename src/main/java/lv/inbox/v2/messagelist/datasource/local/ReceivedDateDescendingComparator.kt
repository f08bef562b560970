package lv.inbox.v2.messagelist.datasource.local

import lv.inbox.v2.messagelist.model.EnvelopeModel

class ReceivedDateDescendingComparator<T> : Comparator<EnvelopeModel> {
    //In order to sort in descending order,
    // we reverse the order of the passed-in arguments.
    override fun compare(firstMessage: EnvelopeModel, secondMessage: EnvelopeModel): Int {
        // compareValues ranks null lowest, so once reversed, null dates sort after dated messages.
        return compareValues(secondMessage.recievedDateTime, firstMessage.recievedDateTime)
    }
}
