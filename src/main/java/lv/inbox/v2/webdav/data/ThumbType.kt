/*
 * Enumerates the kinds a Thumb can carry, from Folder through Unknown.
 */
package lv.inbox.v2.webdav.data

enum class ThumbType { Folder, Image, Video, Audio, Archive, Document, Pdf, Spreadsheet, Presentation, Text, Database, DiskImage, Email, Event, Link, Project, SourceCode, WebPage, Youtube, Unknown }
