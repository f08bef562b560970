/*
 * Defines each attachment category's accent color, the same color as hex text, and its icon
 * drawable.
 */
package lv.inbox.v2.compose.data

import androidx.annotation.ColorInt
import lv.inbox.mailapp.R

/**
 * Literals like 0xFFFF655C exceed Int range, so Kotlin types them as Long and toInt() keeps the
 * ARGB bits, with FF giving full opacity; colorAsString is written separately and must be kept
 * matching by hand.
 */
enum class FileExtensions(@ColorInt val color: Int, val colorAsString: String,val resource: Int) {
   PDF(0xFFFF655C.toInt(), "0xFFFF655C",R.drawable.pdf_file_icon),
   IMG(0xFFFF9908.toInt(),"0xFFFF9908",R.drawable.image_icon),
   DOCUMENT(0xFF65B7EF.toInt(),"0xFF65B7EF",R.drawable.document_icon),
   XML(0xFF4BC070.toInt(),"0xFF4BC070",R.drawable.xml_file_icon),
   EXCEL(0xFF00C650.toInt(),"0xFF00C650",R.drawable.excel_icon),
   TXT(0xFF00AAD7.toInt(),"0xFF00AAD7",R.drawable.text_code_icon),
   AUDIO(0xFF118F8F.toInt(),"0xFF118F8F", R.drawable.audio_file_icon),
   VIDEO(0xFFF1D17E.toInt(),"0xFFF1D17E",R.drawable.video_file_icon),
   ZIP(0xFFAA7AD8.toInt(),"0xFFAA7AD8",R.drawable.archive_icon),
   POWER_POINT(0xFFF26C32.toInt(),"0xFFF26C32",R.drawable.presentation_icon),
   HTML(0xFF60BBC6.toInt(),"0xFF60BBC6",R.drawable.web_page_icon),
   SVG(0xFF4BC070.toInt(),"0xFF4BC070",R.drawable.svg_file_icon),
   DATABASE(0xFF9399E8.toInt(),"0xFF9399E8",R.drawable.database_icon),
   OCTET_STREAM(0xFF589EBE.toInt(),"0xFF589EBE",R.drawable.disk_image_icon),
   PROJECT(0xFFDCACA2.toInt(),"0xFFDCACA2",R.drawable.project_icon),
   /**
    * Returned by getFileExtension when no rule matches.
    */
   OTHER(0xFFE5E5E5.toInt(),"0xFFE5E5E5",R.drawable.file_icone_xtension),
}
