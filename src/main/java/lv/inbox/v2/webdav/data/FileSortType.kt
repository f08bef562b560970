package lv.inbox.v2.webdav.data

/**
 * Sort options for file listings.
 */
enum class FileSortType {
    NAME_ASC,    // Name (A-Z)
    NAME_DESC,   // Name (Z-A)
    DATE_NEW,    // Date (Newest First)
    DATE_OLD,    // Date (Oldest First)
    SIZE_LARGE,  // Size (Largest First)
    SIZE_SMALL,  // Size (Smallest First)
    /**
     * TYPE groups by file extension and has no descending variant.
     */
    TYPE         // Type (Extension)
}
