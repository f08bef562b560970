/*
 * Maps a WebDAV item to a thumbnail category and a short label, using only the item's directory
 * flag, filename extension and content type. Directories short-circuit to a folder thumbnail;
 * files run through an ordered chain of checks against the lowercase lookup sets in the companion
 * object, and the first match wins. Most branches accept either the extension or the content type,
 * so either source alone can select a category. The label is the uppercased extension, except for
 * PDF, which always gets a fixed label.
 */
package lv.inbox.v2.webdav.data

import java.util.Locale
import lv.inbox.v2.webdav.auth.WebDavAuth

/**
 * Default thumbnail resolver that picks a [ThumbType] from the file extension
 * and the content type of a WebDAV item.
 */
class DefaultThumbResolver(
    private val auth: WebDavAuth,
) : ThumbResolver {

    /**
     * Directories are classified before any name parsing, so a folder named "photos.zip" still
     * gets a folder thumbnail rather than an archive one.
     */
    override suspend fun resolve(item: WebDavItem): Thumb {
        if (item.isDirectory) {
            return Thumb(ThumbType.Folder)
        }

        val filename = item.filename
        // Takes the text after the last dot, or an empty string when there is no dot; for example
        // "backup.tar.GZ" yields "gz" and "README" yields "". Lowercasing with the root locale
        // keeps the result independent of the device language, which matters for comparing against
        // the lowercase sets.
        val fileExtension = filename.substringAfterLast('.', "").lowercase(Locale.ROOT)
        // A missing content type becomes an empty string, which matches no set and no prefix, so
        // classification then depends on the extension alone.
        val mimeType = item.contentType?.lowercase(Locale.ROOT).orEmpty()

        // Branch order decides ties: a file named "song.mp3" reported as "application/zip" becomes
        // Audio because the audio branch is tested before archives. A file with no extension but
        // an "image/png" type becomes Image with an empty label, and anything unmatched falls to
        // Unknown carrying its uppercased extension.
        return when {
            // PDF
            fileExtension == "pdf" || mimeType == "application/pdf" -> 
                Thumb(ThumbType.Pdf, "PDF")
            
            // Images
            fileExtension in imageExtensions || mimeType.startsWith("image/") -> 
                Thumb(ThumbType.Image, fileExtension.uppercase(Locale.ROOT))
            
            // Videos
            fileExtension in videoExtensions || mimeType.startsWith("video/") -> 
                Thumb(ThumbType.Video, fileExtension.uppercase(Locale.ROOT))
            
            // Audio
            fileExtension in audioExtensions || mimeType.startsWith("audio/") -> 
                Thumb(ThumbType.Audio, fileExtension.uppercase(Locale.ROOT))
            
            // Archives
            fileExtension in archiveExtensions || mimeType in archiveMimeTypes -> 
                Thumb(ThumbType.Archive, fileExtension.uppercase(Locale.ROOT))
            
            // Documents
            fileExtension in documentExtensions || mimeType in documentMimeTypes -> 
                Thumb(ThumbType.Document, fileExtension.uppercase(Locale.ROOT))
            
            // Spreadsheets
            fileExtension in spreadsheetExtensions || mimeType in spreadsheetMimeTypes -> 
                Thumb(ThumbType.Spreadsheet, fileExtension.uppercase(Locale.ROOT))
            
            // Presentations
            fileExtension in presentationExtensions || mimeType in presentationMimeTypes -> 
                Thumb(ThumbType.Presentation, fileExtension.uppercase(Locale.ROOT))
            
            // Databases
            fileExtension in databaseExtensions || mimeType in databaseMimeTypes -> 
                Thumb(ThumbType.Database, fileExtension.uppercase(Locale.ROOT))
            
            // Disk Images
            fileExtension in diskImageExtensions -> 
                Thumb(ThumbType.DiskImage, fileExtension.uppercase(Locale.ROOT))
            
            // Emails
            fileExtension in emailExtensions || mimeType in emailMimeTypes -> 
                Thumb(ThumbType.Email, fileExtension.uppercase(Locale.ROOT))
            
            // Events
            fileExtension in eventExtensions || mimeType in eventMimeTypes -> 
                Thumb(ThumbType.Event, fileExtension.uppercase(Locale.ROOT))
            
            // Links
            fileExtension in linkExtensions -> 
                Thumb(ThumbType.Link, fileExtension.uppercase(Locale.ROOT))
            
            // Projects
            fileExtension in projectExtensions -> 
                Thumb(ThumbType.Project, fileExtension.uppercase(Locale.ROOT))
            
            // Source Code
            fileExtension in sourceCodeExtensions -> 
                Thumb(ThumbType.SourceCode, fileExtension.uppercase(Locale.ROOT))
            
            // Web Pages
            fileExtension in webPageExtensions || mimeType in webPageMimeTypes -> 
                Thumb(ThumbType.WebPage, fileExtension.uppercase(Locale.ROOT))
            
            // Text files
            fileExtension in textExtensions || mimeType.startsWith("text/") -> 
                Thumb(ThumbType.Text, fileExtension.uppercase(Locale.ROOT))
            
            // Unknown
            else -> Thumb(ThumbType.Unknown, fileExtension.uppercase(Locale.ROOT))
        }
    }

    /**
     * Every entry must be lowercase, because resolve lowercases both the extension and the content
     * type before testing membership; an uppercase entry here would never match. The sets are
     * created once and shared by all instances.
     */
    companion object {
        // Image extensions
        private val imageExtensions = setOf(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "svg", "ico", "heic", "heif"
        )
        
        // Video extensions
        private val videoExtensions = setOf(
            "mp4", "mov", "avi", "mkv", "wmv", "flv", "webm", "m4v", "3gp"
        )
        
        // Audio extensions
        private val audioExtensions = setOf(
            "mp3", "wav", "ogg", "m4a", "flac", "aac", "wma", "opus"
        )
        
        // Archive extensions and MIME types
        private val archiveExtensions = setOf(
            "zip", "rar", "7z", "tar", "gz", "bz2", "xz", "tgz"
        )
        /**
         * Only some archive extensions have a MIME entry here; an "xz" file, for instance, is
         * recognised solely through its extension.
         */
        private val archiveMimeTypes = setOf(
            "application/zip",
            "application/x-rar-compressed",
            "application/x-7z-compressed",
            "application/x-tar",
            "application/gzip",
            "application/x-bzip2"
        )
        
        // Document extensions and MIME types
        private val documentExtensions = setOf(
            "doc", "docx", "odt", "rtf"
        )
        private val documentMimeTypes = setOf(
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.oasis.opendocument.text"
        )
        
        // Spreadsheet extensions and MIME types
        private val spreadsheetExtensions = setOf(
            "xls", "xlsx", "ods", "csv"
        )
        /**
         * "text/csv" is listed here and this branch runs before the generic "text/" prefix check,
         * so a CSV file is shown as a spreadsheet rather than plain text; the "csv" extension
         * likewise wins over the text branch.
         */
        private val spreadsheetMimeTypes = setOf(
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.oasis.opendocument.spreadsheet",
            "text/csv"
        )
        
        // Presentation extensions and MIME types
        private val presentationExtensions = setOf(
            "ppt", "pptx", "odp", "key"
        )
        private val presentationMimeTypes = setOf(
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.oasis.opendocument.presentation"
        )
        
        // Text file extensions
        private val textExtensions = setOf(
            "txt", "md", "log", "cfg", "conf", "ini"
        )
        
        // Database extensions and MIME types
        private val databaseExtensions = setOf(
            "db", "sqlite", "sqlite3", "mdb", "accdb", "sql"
        )
        private val databaseMimeTypes = setOf(
            "application/x-sqlite3",
            "application/vnd.ms-access"
        )
        
        // Disk image extensions
        private val diskImageExtensions = setOf(
            "iso", "img", "dmg", "vhd", "vdi", "vmdk"
        )
        
        // Email extensions and MIME types
        private val emailExtensions = setOf(
            "eml", "msg", "emlx", "mbox"
        )
        private val emailMimeTypes = setOf(
            "message/rfc822",
            "application/vnd.ms-outlook"
        )
        
        // Event extensions and MIME types
        private val eventExtensions = setOf(
            "ics", "ical", "vcs"
        )
        /**
         * "text/calendar" is caught by the event branch before the "text/" prefix test, so
         * calendar files are not shown as plain text.
         */
        private val eventMimeTypes = setOf(
            "text/calendar",
            "application/ics"
        )
        
        // Link extensions
        private val linkExtensions = setOf(
            "url", "webloc", "lnk"
        )
        
        // Project extensions
        private val projectExtensions = setOf(
            "xcodeproj", "xcworkspace", "gradle", "sln", "vcxproj", "project"
        )
        
        // Source code extensions
        private val sourceCodeExtensions = setOf(
            "kt", "java", "py", "js", "ts", "jsx", "tsx", "cpp", "c", "h",
            "cs", "go", "rs", "swift", "rb", "php", "scala", "m", "mm"
        )
        
        // Web page extensions and MIME types
        private val webPageExtensions = setOf(
            "html", "htm", "xhtml", "css", "scss", "sass", "less"
        )
        /**
         * Both text types here are tested ahead of the "text/" prefix, so HTML and CSS files are
         * labelled as web pages; because the web page branch comes first, an item named
         * "notes.txt" with type "text/html" also ends up as a web page.
         */
        private val webPageMimeTypes = setOf(
            "text/html",
            "application/xhtml+xml",
            "text/css"
        )
    }
}
