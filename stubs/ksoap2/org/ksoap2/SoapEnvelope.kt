// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (the library is not served by any registry):
// only the members the app calls. Written for this project, not taken from ksoap2.
package org.ksoap2

open class SoapEnvelope(val version: Int) {
    /** The parsed body of the answer: a SoapObject for the first element of the SOAP Body. */
    var bodyIn: Any? = null
    /** The request object whose element goes into the SOAP Body. */
    var bodyOut: Any? = null

    fun setOutputSoapObject(soapObject: Any?) {
        bodyOut = soapObject
    }

    companion object {
        const val VER11 = 110
    }
}
