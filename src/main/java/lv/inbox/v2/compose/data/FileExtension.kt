/*
 * Maps an attachment's file name and MIME type to a display category by checking extension lists
 * in a fixed order and returning the first match. Name checks are case-insensitive substring
 * tests, so an extension anywhere in the name counts. PDF and the broad text, audio, video and
 * image categories are decided by the MIME type instead.
 */
package lv.inbox.v2.compose.data

import kotlin.text.contains

object FileExtension {

   val excludedExtensionList = listOf(
      ".ade", ".adp", ".apk", ".appx", ".appxbundle", ".bat", ".cab", ".chm", ".cmd", ".com", ".cpl", ".dll", ".dmg", ".ex", ".ex_",
      ".exe", ".hta", ".ins", ".isp", ".iso", ".jar", ".js", ".jse", ".lib", ".lnk", ".mde", ".msc", ".msi", ".msix", ".msixbundle",
      ".msp", ".mst", ".nsh", ".pif", ".ps1", ".scr", ".sct", ".shb", ".sys", ".vb", ".vbe", ".vbs", ".vxd", ".wsc", ".wsf", ".wsh",
      ".diagcab", ".diagcfg", ".diagpack", ".isp", ".jnlp", ".img", ".mjs", ".xll", ".vhd"
   )

   fun getFileExtension(mime: String, name: String): FileExtensions {
      val archiveExtensions = listOf(
         ".rar", ".zip", ".7z", ".arj", ".r00", ".r01", ".r02", ".r03", ".tar", ".tgz", ".zz"
      )
      val binaryExtensions = listOf(".bin", ".lha", ".lzh", ".exe", ".class", ".dll", ".iso")
      val excelExtensions = listOf(
         ".excel", ".officedocument", ".xlsx", ".xls", ".xlt", ".xla", ".xlsx", ".xlsm", ".xlsb"
      )
      val projectExtensions = listOf(".mpp", ".mpt")
      val xmlExtensions = listOf(".xml")
      val accessDbExtensions = listOf(".accdb", ".odb")
      val htmlExtensions = listOf(".mhtm", ".mhtml", ".htm", ".html")
      val documentExtensions = listOf(
         ".docx", ".docm", ".dotx", ".dotm", ".doc", ".dot", ".odt", ".xps", ".wps"
      )
      val powerPointExtensions = listOf(
         ".presentation", ".power", ".pptx", ".ppt", ".ppsx", ".potx", ".potm", ".pptm"
      )

      // Order decides ties: 'scan.docx.zip' hits the document list before the archive list and
      // returns DOCUMENT, and 'my.docs.txt' with mime 'text/plain' also returns DOCUMENT because
      // '.doc' occurs inside it.
      for (extension in accessDbExtensions) {
         if (name.contains(extension, true)) return FileExtensions.DATABASE
      }

      if (name.contains(".svg")) return FileExtensions.SVG

      for (extension in binaryExtensions) {
         if (name.contains(extension, true)) return FileExtensions.OCTET_STREAM
      }

      for (extension in excelExtensions) {
         if (name.contains(extension, true)) return FileExtensions.EXCEL
      }

      for (extension in documentExtensions) {
         if (name.contains(extension, true)) return FileExtensions.DOCUMENT
      }

      for (extension in projectExtensions) {
         if (name.contains(extension, true)) return FileExtensions.PROJECT
      }

      // PDF depends only on the MIME type: 'a.pdf' sent as 'application/octet-stream' matches
      // nothing and ends as OTHER.
      if (mime.contains("pdf")) return FileExtensions.PDF

      for (extension in powerPointExtensions) {
         if (name.contains(extension, true)) return FileExtensions.POWER_POINT
      }

      for (extension in xmlExtensions) {
         if (name.contains(extension, true)) return FileExtensions.XML
      }

      for (extension in archiveExtensions) {
         if (name.contains(extension, true)) return FileExtensions.ZIP
      }

      for (extension in htmlExtensions) {
         if (name.contains(extension, true)) return FileExtensions.HTML
      }

      // Reached only when no name list matched; 'text/csv' yields TXT, 'image/png' yields IMG.
      if (mime.contains("text")) return FileExtensions.TXT
      if (mime.contains("audio")) return FileExtensions.AUDIO
      if (mime.contains("video")) return FileExtensions.VIDEO
      if (mime.contains("image")) return FileExtensions.IMG

      // Fallback for a name and MIME type that match none of the checks above, including empty
      // ones.
      return FileExtensions.OTHER
   }
}
