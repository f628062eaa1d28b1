// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: a named element with ordered properties.
package org.ksoap2.serialization

class SoapObject(val namespace: String, val name: String) {
    val names = ArrayList<String>()
    val values = ArrayList<Any?>()

    fun addProperty(name: String, value: Any?): SoapObject {
        names.add(name)
        values.add(value)
        return this
    }

    fun getProperty(index: Int): Any? = values[index]

    /** `name{a=1; b=2; }`: an empty answer element reads `anyType{}`. */
    override fun toString(): String =
        name + "{" + names.indices.joinToString("") { names[it] + "=" + values[it] + "; " } + "}"
}
