package lv.inbox.v2.message.ui

import kotlin.text.Regex
import kotlin.text.RegexOption

private const val WIDTH_PX_THRESHOLD = 480

/** Match style="..." attribute values */
private val STYLE_ATTR_REGEX = Regex("style\\s*=\\s*\"([^\"]*)\"", RegexOption.IGNORE_CASE)

/** float: left; in a style value */
internal val FLOAT_LEFT_REGEX = Regex("float\\s*:\\s*left\\s*;?", RegexOption.IGNORE_CASE)

/** width: 0; or width: 0px; or width: 0.0; */
internal val ZERO_WIDTH_REGEX = Regex("width\\s*:\\s*0(?:\\.0+)?(?:px)?\\s*;?", RegexOption.IGNORE_CASE)

/** min-width: Npx; in a style value */
internal val MIN_WIDTH_PX_REGEX = Regex("min-width\\s*:\\s*\\d+(?:\\.\\d+)?px\\s*;?", RegexOption.IGNORE_CASE)

/** Fixed width: Npx (e.g. width:600px), not preceded by a letter or hyphen */
internal val WIDTH_PX_REGEX = Regex("(?<![a-z-])width\\s*:\\s*(\\d+)(?:\\.\\d+)?px", RegexOption.IGNORE_CASE)

/** max-width: Npx */
internal val MAX_WIDTH_PX_REGEX = Regex("max-width\\s*:\\s*(\\d+)(?:\\.\\d+)?px", RegexOption.IGNORE_CASE)

/** Match <body ...> opening tag */
private val BODY_OPEN_TAG_REGEX = Regex("<body\\b([^>]*)>", RegexOption.IGNORE_CASE)

/** Match </body> closing tag */
private val BODY_CLOSE_TAG_REGEX = Regex("</body\\s*>", RegexOption.IGNORE_CASE)

/** Match <html ...> / <head ...> opening/closing tags */
private val HTML_WRAPPER_TAG_REGEX = Regex("</?(?:html|head)\\b[^>]*>", RegexOption.IGNORE_CASE)

/** Match <!DOCTYPE ...> */
private val DOCTYPE_REGEX = Regex("<!DOCTYPE[^>]*>", RegexOption.IGNORE_CASE)

/** Match table/div/td/tr with width="NNN" (px as plain number) */
private val HTML_WIDTH_ATTR_REGEX = Regex("<(table|div|td|tr)\\b([^>]*?)\\bwidth\\s*=\\s*\"(\\d+)\"([^>]*)>", RegexOption.IGNORE_CASE)

/**
 * JS that normalizes width and layout so content fits the viewport.
 * - Clears px min-width values.
 * - Resets float and sets width to 100% for div/table with width <= 1, a float other than none and wide content.
 * - Clamps width: Npx -> 100%, max-width: Npx -> 100% where N > viewport width.
 * - For width="NNN" attribute (not img) wider than the viewport: replace with style width: 100%.
 * - For small screens, also turns narrow overflowing inline-block divs into full-width blocks and
 *   stretches the tables, links and action cells inside td.view-button cells.
 * - For images with explicit width/height of at least 50, switches to auto sizing capped at 100%;
 *   small square-ish ones get a fixed 75px width.
 */
internal val NORMALIZE_WIDTHS_JS = "(function() {\n  var vp = document.documentElement.clientWidth || window.innerWidth || 360;\n  var nodes = document.querySelectorAll('body *');\n  for (var i = 0; i < nodes.length; i++) {\n    var el = nodes[i];\n    var s = el.style;\n    var cs = window.getComputedStyle ? window.getComputedStyle(el) : null;\n    var floatValue = cs ? cs.float : '';\n    if (s && s.minWidth && /px$/.test(s.minWidth)) {\n      s.minWidth = '0';\n    }\n    if ((el.tagName === 'DIV' || el.tagName === 'TABLE') && s && s.width) {\n      var zeroWidth = parseFloat(s.width);\n      if (!isNaN(zeroWidth) && zeroWidth <= 1 && floatValue && floatValue !== 'none' && el.scrollWidth > vp / 2) {\n        s.setProperty('float', 'none', 'important');\n        s.setProperty('width', '100%', 'important');\n        s.setProperty('max-width', '100%', 'important');\n      }\n    }\n    if (s && s.width && /px$/.test(s.width)) {\n      var wpx = parseFloat(s.width);\n      if (wpx > vp) { s.setProperty('width', '100%', 'important'); }\n    }\n    if (s && s.maxWidth && /px$/.test(s.maxWidth)) {\n      var mwpx = parseFloat(s.maxWidth);\n      if (mwpx > vp) { s.setProperty('max-width', '100%', 'important'); }\n    }\n    if (el.tagName !== 'IMG') {\n      var wattr = el.getAttribute && el.getAttribute('width');\n      if (wattr && /^\\d+$/.test(wattr)) {\n        var w = parseInt(wattr, 10);\n        if (w > vp) {\n          el.removeAttribute('width');\n          s.setProperty('width', '100%', 'important');\n        }\n      }\n    }\n  }\n  if (vp < 560) {\n    var inlineBlocks = document.querySelectorAll('div');\n    for (var k = 0; k < inlineBlocks.length; k++) {\n      var block = inlineBlocks[k];\n      var blockStyle = block.style;\n      var blockComputed = window.getComputedStyle ? window.getComputedStyle(block) : null;\n      if (!blockStyle || !blockComputed) continue;\n      if (blockComputed.display !== 'inline-block') continue;\n      var blockWidth = block.clientWidth || 0;\n      if (blockWidth <= 0 || blockWidth > vp * 0.6) continue;\n      if (block.scrollWidth <= blockWidth + 8) continue;\n      blockStyle.setProperty('display', 'block', 'important');\n      blockStyle.setProperty('float', 'none', 'important');\n      blockStyle.setProperty('width', '100%', 'important');\n      blockStyle.setProperty('max-width', '100%', 'important');\n    }\n    var buttonCells = document.querySelectorAll('td.view-button');\n    for (var m = 0; m < buttonCells.length; m++) {\n      var cell = buttonCells[m];\n      cell.setAttribute('align', 'center');\n      cell.style.setProperty('text-align', 'center', 'important');\n      var buttonTables = cell.querySelectorAll('table');\n      for (var n = 0; n < buttonTables.length; n++) {\n        var table = buttonTables[n];\n        var tableStyle = table.style;\n        if (!tableStyle || !tableStyle.width || !/px$/.test(tableStyle.width)) continue;\n        tableStyle.setProperty('width', '100%', 'important');\n        tableStyle.setProperty('max-width', '100%', 'important');\n      }\n      var buttonLinks = cell.querySelectorAll('a');\n      for (var p = 0; p < buttonLinks.length; p++) {\n        var link = buttonLinks[p];\n        var linkStyle = link.style;\n        if (!linkStyle || !linkStyle.width || !/px$/.test(linkStyle.width)) continue;\n        linkStyle.setProperty('display', 'block', 'important');\n        linkStyle.setProperty('width', '100%', 'important');\n        linkStyle.setProperty('max-width', '100%', 'important');\n        linkStyle.setProperty('box-sizing', 'border-box', 'important');\n      }\n      var actionCells = cell.querySelectorAll('td[role=\"presentation\"]');\n      for (var q = 0; q < actionCells.length; q++) {\n        var actionCell = actionCells[q];\n        if (!actionCell.querySelector || !actionCell.querySelector('a')) continue;\n        var actionStyle = actionCell.style;\n        if (!actionStyle) continue;\n        actionStyle.setProperty('width', '100%', 'important');\n        actionStyle.setProperty('max-width', '100%', 'important');\n        actionStyle.setProperty('box-sizing', 'border-box', 'important');\n        var actionComputed = window.getComputedStyle ? window.getComputedStyle(actionCell) : null;\n        if (!actionComputed) continue;\n        var borderLeft = parseFloat(actionComputed.borderLeftWidth || '0');\n        var borderRight = parseFloat(actionComputed.borderRightWidth || '0');\n        var borderTop = parseFloat(actionComputed.borderTopWidth || '0');\n        var borderBottom = parseFloat(actionComputed.borderBottomWidth || '0');\n        if (borderLeft + borderRight + borderTop + borderBottom === 0) {\n          actionStyle.setProperty('border', '1px solid transparent', 'important');\n        }\n      }\n    }\n  }\n  var imgs = document.querySelectorAll('img');\n  for (var j = 0; j < imgs.length; j++) {\n    var img = imgs[j];\n    var aw = img.getAttribute('width');\n    var ah = img.getAttribute('height');\n    var awN = aw && /^\\d+$/.test(aw) ? parseInt(aw, 10) : 0;\n    var ahN = ah && /^\\d+$/.test(ah) ? parseInt(ah, 10) : 0;\n    if (awN >= 50 && ahN >= 50) {\n      img.removeAttribute('width');\n      img.removeAttribute('height');\n      img.style.setProperty('width', 'auto', 'important');\n      img.style.setProperty('height', 'auto', 'important');\n      img.style.setProperty('max-width', '100%', 'important');\n      if (awN <= 100 && ahN <= 100 && Math.abs(awN - ahN) <= 10) {\n        img.style.setProperty('width', '75px', 'important');\n        img.style.setProperty('min-width', '75px', 'important');\n      }\n    }\n  }\n})();"
