// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: posts a SOAP 1.1 envelope with
// HttpURLConnection and parses the answer into envelope.bodyIn.
package org.ksoap2.transport

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.w3c.dom.Element

class HttpTransportSE(val url: String) {

    @Throws(IOException::class)
    fun call(soapAction: String, envelope: SoapEnvelope) {
        val request = envelope.bodyOut as SoapObject
        // .NET reads the parameters in the method's namespace; otherwise they are unqualified
        val qualified = if (envelope is SoapSerializationEnvelope && envelope.dotNet) "" else " xmlns=\"\""
        val params = request.names.indices.joinToString("") {
            "<${request.names[it]}$qualified>${escape(request.values[it].toString())}</${request.names[it]}>"
        }
        val body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" +
                "<${request.name} xmlns=\"${escape(request.namespace)}\">$params</${request.name}>" +
                "</soap:Body></soap:Envelope>"
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8")
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            if (code != 200 && code != 500) throw IOException("HTTP request failed, HTTP status: $code")
            val stream = if (code == 200) connection.inputStream else connection.errorStream
            val factory = DocumentBuilderFactory.newInstance()
            factory.isNamespaceAware = true
            val document = stream.use { factory.newDocumentBuilder().parse(it) }
            val soapBody = document.documentElement.getElementsByTagNameNS("*", "Body").item(0) as Element?
                ?: throw IOException("SOAP answer without a Body")
            val answer = children(soapBody).firstOrNull() ?: throw IOException("SOAP answer with an empty Body")
            if (answer.localName == "Fault") {
                val text = children(answer).firstOrNull { it.localName == "faultstring" }?.textContent
                throw IOException("SOAP fault: " + (text ?: answer.textContent))
            }
            envelope.bodyIn = read(answer)
        } finally {
            connection.disconnect()
        }
    }

    private fun children(element: Element): List<Element> {
        val nodes = element.childNodes
        return (0 until nodes.length).map { nodes.item(it) }.filterIsInstance<Element>()
    }

    /** An element with child elements becomes a SoapObject, a text element its text, an empty one `anyType{}`. */
    private fun read(element: Element): SoapObject {
        val soapObject = SoapObject(element.namespaceURI ?: "", element.localName)
        for (child in children(element)) {
            // Text content is stored here as a plain String, whereas ksoap2 wraps such values in
            // SoapPrimitive, whose toString gives the same text; a cast to SoapPrimitive therefore
            // fails against this stub.
            val value: Any = when {
                children(child).isNotEmpty() -> read(child)
                child.textContent.isEmpty() -> SoapObject("", "anyType")
                else -> child.textContent
            }
            soapObject.addProperty(child.localName, value)
        }
        return soapObject
    }

    private fun escape(text: String) =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
