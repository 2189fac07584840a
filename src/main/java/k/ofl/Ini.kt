/*
 * Renders properties as name = value lines, then each child object recursively as a [name]
 * section.
 */
package k.ofl

val OflObject.ini: String
    get() = (items.filterIsInstance<OflProperty>()
            .joinToString("") { "${it.name} = ${it.value}\n" } +
            items.filterIsInstance<OflObject>()
                    .joinToString("") { "\n[${it.name}]\n${it.ini}" })
            .trim()
