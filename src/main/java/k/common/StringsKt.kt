package k.common

import java.io.InputStream
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.text.DecimalFormat
import java.util.Base64
import java.util.Locale
import java.util.UUID

/**
 * Constant text for a full percentage.
 */
const val HundredPercent = "100%"

/**
 * A negative count is clamped to zero, so this returns an empty string instead of throwing.
 */
fun Char.pad(count:Int) = "".padStart(count.coerceAtLeast(0), this)

fun String.asCol(width:Int=10, asText:Boolean=false):String {
  // Width is measured with ANSI colour sequences removed, so coloured text pads to the same
  // visible width as plain text. A negative pad length gives no padding, because Char.pad clamps
  // the count at zero.
  val padLen = width - minus(ANSI_COLOR_PATTERN).length
  // Text is left-aligned with padding after it. Otherwise the value is right-aligned in width-1
  // characters and followed by one space, so both forms take width visible characters.
  return if (asText) this+' '.pad(padLen) else ' '.pad(padLen - 1)+this+" "
}

/**
 * Removes every occurrence ignoring case, not just the first one.
 */
infix operator fun String.minus(value:String) = replace(value, "", true)
infix operator fun String.minus(value:Regex) = this.replace(value,"")

@Suppress("unused")
/** Заглавная первая буква, остальные строчные */
val String.title:String get() = (length>0).accept { this[0].toString().uppercase()+substring(1).low }

/** Строчная первая буква, остальные как есть */
val String.unTitle:String get() = (length>0).accept { this[0].toString().lowercase()+substring(1) }

/** Добавляет окончание, если его нет */
fun String.suffix(value:String)= if (length==0 || (length>=value.length && substring(length-value.length) == value)) this else this+value

/** Добавляет префикс, если его нет */
fun String.prefix(value:String)= if (length>=value.length && substring(0, value.length)==value ) this else value+this

/** Добавляет точку в посление позицию, если ее и так нет */
val String.dot:String get() = this.suffix(".")
/**
 * Leaves an empty string unchanged, because suffix returns the receiver when it is empty.
 */
val String.s:String get() = this.suffix("s")

/** Конвертация строки в Byte */
val String.byte:Byte get() = this.trim{ !"-0123456789.".contains(it) }.replace(',', '.').toDouble().byte

/** Конвертация строки в Int */
val String.int:Int get() = this.trim{ !"-0123456789.".contains(it) }.replace(',', '.').toDouble().int

/** Конвертация строки в Long */
val String.long:Long get() = this.trim{ !"-0123456789.".contains(it) }.replace(',', '.').toDouble().long

/** Конвертация строки в Double */
val String.dbl:Double get() = this.trim{ !"-0123456789.".contains(it) }.replace(',', '.').toDouble()

/**
 * Only "true" in any letter case gives true. Anything else, including "1" or "yes", gives false.
 */
val String.bln:Boolean get() = this.toBoolean()

/**
 * Throws IllegalArgumentException when the text is not in UUID form.
 */
val String.uuid:UUID get()= UUID.fromString(this)

val String.duration:Duration get() = Duration(this)


/**
 * Сокращения
 */
val String.low:String get()= lowercase(Locale.getDefault())
/**
 * The default locale applies, so results depend on the host. For example, case mapping of "i"
 * differs under Turkish.
 */
val String.up:String get()= uppercase(Locale.getDefault())

/**
 * Проверяет, содержит ли строка хоть один из заданных символов
 * @param chars список искомых символов, записанный в строке, порядок неважен
 * @return true - если в строке присутсвует хотя бы один символ
 */
infix fun String.hasOneOf(chars:String):Boolean = chars.any { contains(it) }

/**
 * Возвращает строку, дополненную в конце символом перевода строки
 */
val String.n:String get()=this+"\n"

/**
 * Заключает строку в кавычки
 * @param c Если указан, то именно этим символом, по умолчанию - двойными
 */
fun String.quote(c:Char='"')= "$c$this$c"

/**
 * Сравнивает строки без учета регистра символов
 */
infix fun String.same(text:String):Boolean = equals(text, true)

/**
 * Возвращает правильный идентификатор для возможных имен файлов, измерений и переменных
 */
val String.asIdent:String get()= low.replace("\\s".toRegex(), "_")

/**
 * Экранирует обратной косой чертой специальные символы регулярного выражения
 * Например, символ точки, которой часто пользуются для разделения слов единичной фразы
 */
val String.maskRegExp:String get() = this.map{ if ("\\.*[]-()?".contains(it)) "\\$it" else it }.joinToString("")

/**
 * Расшифровка кода URL-строки
 */
val String.urlDecode:String get() = URLDecoder.decode(this, StandardCharsets.UTF_8)

/**
 * Выводит строку в консоль и возвращает эту же строку
 */
val String.print:String get() = also { msg(n, MsgType.Warning) }

/**
 * Если значение истинно, возвращает строку. иначе - пустую строку
 */
fun Boolean?.accept(value:String):String= if (this==true) value else ""
/**
 * The lambda runs only when the receiver is true, so costly text is built only when it is needed.
 */
fun Boolean?.accept(value:()->String):String= if (this==true) value() else ""
/**
 * Any non-null receiver qualifies, including false or an empty string.
 */
fun Any?.accept(value:String):String= if (this!=null) value else ""

/**
 * The string is parsed with dbl, so surrounding non-numeric characters are trimmed first. For
 * example, "50%" becomes 50.0.
 */
infix fun String.percentOf(value:Int):Double = value.percentOf(this.dbl)

/**
 * Encodes the UTF-8 bytes. deBase64 decodes the bytes back as UTF-8, so the two round-trip.
 */
val String.base64:String get()= Base64.getEncoder().encodeToString(this.toByteArray(StandardCharsets.UTF_8))
/**
 * Throws IllegalArgumentException when the input is not valid Base64.
 */
val String.deBase64:String get()= Base64.getDecoder().decode(this).decodeToString()
val String.deBase64ToStream:InputStream get()= Base64.getDecoder().decode(this).inputStream()

/**
 * Представление дробного числа в виде текста процентов
 */
val Double.percentStr:String get()= DecimalFormat(if (this < 1.0) "#.##" else if (this < 10.0) "#.#" else "#").format(this)+" %"

/**
 * Если вызывающее значение нулевое или пустое возвращает альтернативное значение
 */
infix fun String?.default(value: String):String= if (this.isNullOrEmpty()) value else this

/**
 * Делает тоже, что и обычный инфикс синтаксис, но позволяет вызывать лямбда-блок
 */
infix fun String?.default(value: ()->String):String= if (this.isNullOrEmpty()) value() else this

/**
 * Если вторая строка пустая, возвращает ее строковое значение, иначе - обе строки вместе
 */
infix fun String.and(value:String?):String= if (value.isNullOrBlank()) value.str else (this+value)

/**
 * Смешивает две строки - если первая не пустая, возвращает
 * ее совмещенная со второй, если первая пустая, возвращает ""
 */
infix fun String?.merge(value:String?):String= if (this.isNullOrBlank()) "" else this+value

/**
 * Проверяет значение строки, если строка не пустая или null возвращает вторую строку
 * иначе пустую строку
 */
infix fun String?.accept(value:String):String= if (this.isNullOrEmpty()) "" else value

/**
 * Извлекает значение группы в регулярном выражении, задаваемое первыми скобками
 */
infix fun String.extract(expr:String):String? = expr.toRegex(RegexOption.IGNORE_CASE).find(this)?.groupValues?.get(1)

/**
 * Разделяет строку на два столбика
 */
infix fun String.pairBy(divider:String):Pair<String, String> = substringBefore(divider) to substringAfter(divider)

/**
 * Строит список в зависимости от строки
 */
infix fun<T> String?.acceptList(list: ()->List<T>):List<T> = if (this.isNullOrBlank()) listOf() else list()

/**
 * Blank strings are skipped here, while the String-returning accept only skips null or empty
 * strings.
 */
infix fun String?.accept(code: (String)->Unit) { if (!this.isNullOrBlank()) code(this) }

/**
 * Добавляет строку в список, если она не пустая
 */
infix fun MutableList<String>.addSignificant(value:String?) { if (!value.isNullOrBlank()) add(value) }

/**
 * Разделяет строку на список строк по символам "," и "\n"
 */
val String.list:List<String> get() = split(',','\n').map{it.trim()}.filter{!it.isBlank()}

/**
 * Вырезает кусок из строки
 */
fun String.sub(start:Int, finish:Int):String = substring(start.coerceAtLeast(0).coerceAtMost(length),
                                                         finish.coerceAtMost(length).coerceAtLeast(0))

/**
 * Заключает строку в кавычки, если в ней их нет
 */
@Suppress("unused")
val String.quoted:String get()= if (contains("\"")) this else "\"$this\""
