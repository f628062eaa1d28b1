// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: only what the app calls.
package org.ksoap2.serialization

import org.ksoap2.SoapEnvelope

class SoapSerializationEnvelope(version: Int) : SoapEnvelope(version) {
    /** As for a .NET service: the parameters are written in the method's namespace. */
    var dotNet = false
}
