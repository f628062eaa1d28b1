// Stand-in for the agency's SOAP service (WebServiceHouseList.asmx), which cannot be had here.
// A JDK HttpServer on 127.0.0.1 that answers every method the app calls, by the method element's
// name whatever its namespace, from the plain text data file houses.txt beside this file (or the
// file that the system property houseservice.data names). What the app writes is kept in memory.
package houseservice

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

class HouseService(dataFile: File = File(System.getProperty("houseservice.data", "stubs/service/houses.txt"))) {

    /** Rows of the data file by their first word; the fields are numbered as in houses.txt. */
    private val tables = HashMap<String, MutableList<MutableList<String>>>()
    private var server: HttpServer? = null

    init {
        dataFile.readLines(Charsets.UTF_8).map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEach { line -> val f = line.split("|"); table(f[0]).add(f.drop(1).toMutableList()) }
    }

    /** Starts on a free local port and returns it. */
    fun start(): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        return http.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            if (exchange.requestURI.path != "/WebServiceHouseList.asmx") throw IllegalArgumentException("no such path")
            val factory = DocumentBuilderFactory.newInstance()
            factory.isNamespaceAware = true
            val envelope = exchange.requestBody.use { factory.newDocumentBuilder().parse(it) }.documentElement
            val method = children(envelope.getElementsByTagNameNS("*", "Body").item(0) as Element).first()
            val params = children(method).associate { it.localName to it.textContent }
            val result = synchronized(this) { answer(method.localName, params) }
            200 to "<${method.localName}Response xmlns=\"${escape(method.namespaceURI ?: "")}\">" +
                    "<${method.localName}Result>${escape(result)}</${method.localName}Result></${method.localName}Response>"
        } catch (e: Exception) {
            500 to "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>${escape(e.message ?: e.toString())}</faultstring></soap:Fault>"
        }
        val bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body>$body</soap:Body></soap:Envelope>").toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "text/xml; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The answer text of one call. */
    fun answer(method: String, p: Map<String, String>): String = when (method) {
        "getAppVersion" -> table("version")[0][0]
        "checkUserActive" -> agent(p["uID"])?.takeIf { it[4] == "1" }?.get(3) ?: "wrong"
        "checkUser" -> if (agent(p["uID"])?.get(2) == p["pwd"]) "right" else "wrong"
        "GetAllUser" -> table("agent").filter { it[4] == "1" }.let { a -> a.joinToString("~") { it[0] } + "^" + a.joinToString("~") { it[1] } }
        "getTelToolNum" -> agent(p["sCmd"])?.get(5) ?: "086"
        "GetHouseList" -> houseList(p["tradType"] ?: "").take(count(p["MaxCount"])).joinToString("^") { listingRow(it) }
        "GetProjectList" -> table("project").take(count(p["MaxCount"])).joinToString("^") { it.joinToString("~") }
        "GetOwenInfo" -> ownerInfo(p["sID"], p["uID"])
        "GetFollwListByID" -> follows { it[1] == p["pID"] && it[5] == "1" }.take(count(p["MaxCount"]))
            .joinToString("\n") { it[2] + " " + (agent(it[0])?.get(1) ?: it[0]) + " " + param("FollowType", it[3]) + "：" + it[4] }
        "GetUserUnfinishFollowNum" -> unfinished(p["uID"]).toString() + "^" + (agent(p["uID"])?.get(6) ?: "0")
        "GeFollowList" -> follows { it[0] == p["uID"] && it[5] == (if (p["FollowType"] == "1") "0" else "1") }
            .take(count(p["MaxNum"])).joinToString("^") { followRow(it) }
        "AppUpdateFollow" -> updateFollow(p["fCommand"]!!.split("~", limit = 5))
        "GetParamList" -> table("param").firstOrNull { it[0] == p["vName"] }?.get(1) ?: ""
        "GetAppMesList" -> table("message").filter { it[0] == p["uID"] && it[4] == "0" }.let { new ->
            new.forEach { it[4] = "1" }
            if (new.isEmpty()) "~~~" else new.size.toString() + new.joinToString("") { "^" + it.subList(1, 4).joinToString("~") }
        }
        "GetAppMesListAll" -> table("message").filter { it[0] == p["uID"] }.reversed().take(count(p["mNum"]))
            .joinToString("^") { it.subList(1, 4).joinToString("~") }.ifEmpty { "~~~" }
        "GetAppText" -> table("text").take(count(p["MaxCount"])).joinToString("^") { it.joinToString("~") }
        "AppGetMakeList" -> table("deal").filter { it[11] != "100" }.joinToString("~") { deal ->
            deal[8] + " " + deal[1] + deal[9] + deal[10] + " " + trade(deal[7]) + "#" + agentName(deal[6]) }
        "AppGetRentAlarmList" -> table("deal").filter { it[7] == "1" && rentEnd(it[13]) in LocalDate.now()..LocalDate.now().plusDays(30) }
            .joinToString("~") { deal -> deal[1] + deal[9] + deal[10] + " 租期至" + rentEnd(deal[13]) + "#" + agentName(deal[6]) }
        // uID "1" (customer service): every deal; "0" (the fee's deal picker): the deals still in progress
        "GetMakeList" -> table("deal").filter { p["uID"] == "1" || it[11] != "100" }.joinToString("^") { deal ->
            listOf(deal[0], deal[6], deal[1], deal[2], deal[3], deal[4], deal[5], agentName(deal[6]), deal[7], deal[8], deal[9], deal[10], deal[11]).joinToString("~") }
        "GetAppMakeInfoByID" -> table("deal").firstOrNull { it[0] == p["ddID"] }?.let { deal ->
            listOf(deal[1] + deal[9] + deal[10], deal[4], deal[2], deal[0], deal[3], agentName(deal[6]), deal[5] + "万", trade(deal[7]), deal[12], deal[8]).joinToString("~") } ?: ""
        "GetItemTimeskf" -> table("progress").filter { it[0] == p["ddID"] }.let { records ->
            if (records.isEmpty()) "wrong" else records.size.toString() + records.joinToString("") { "^" + it[1] + "~" + agentName(it[2]) + "~" + it[3] + "~" + it[4] } }
        "addNewMakeTime" -> p["comList"]!!.split("~").let { c ->
            if (agent(c[0]) == null || table("deal").none { it[0] == c[1] }) "error"
            else { table("progress").add(mutableListOf(c[1], c[6], c[0], c[8], c[7])); "ok" } }
        "GetAppFeeList" -> table("fee").reversed().take(count(p["MaxCount"])).joinToString("^") { fee ->
            listOf(fee[0], param("FeeType1", fee[1]), fee[2], agentName(fee[3]), fee[4], param("FeePayType1", fee[5]), fee[6], fee[7], agentName(fee[8]), fee[9]).joinToString("~") }
        "newFeeAdd" -> p["sCmd"]!!.split("^").let { c ->
            if (agent(c[2]) == null || agent(c[6]) == null || c[3].toIntOrNull() == null) "error" else {
                val id = (table("fee").maxOfOrNull { it[0].toInt() } ?: 0) + 1
                table("fee").add(mutableListOf(id.toString(), c[0], c[1], c[2], c[3], c[4], c[5], LocalDate.now().toString(), c[6], c[7].ifEmpty { "0" }))
                "ok"
            } }
        "Update_fee_State" -> p["sCmd"]!!.split("^").let { c ->
            val fee = table("fee").firstOrNull { it[0] == c[0] }
            if (fee == null || table("deal").none { it[0] == c[1] }) "error" else { fee[9] = c[1]; "ok" } }
        "GetKeyBorrowList" -> table("key").filter { it[4] == p["uID"] && it[5] == "0" }
            .joinToString("^") { it.subList(0, 4).joinToString("~") + "~" + agentName(it[4]) }.ifEmpty { "wrong" }
        else -> throw IllegalArgumentException("Unknown method $method")
    }

    /** GetHouseList's modes: 1/2 recommended sale/rent, 4/5 favourite sales/rents, 6 lapsed of an estate, 3 the search. */
    private fun houseList(tradType: String): List<List<String>> {
        val t = tradType.split("~")
        val listings = table("listing")
        fun favourite(id: String) = table("fav").any { it[0] == t.getOrNull(1) && it[1] == id }
        return when (t[0]) {
            "1", "2" -> listings.filter { it[2] == t[0] && it[3] == "1" && it[4] == "1" }
            "4", "5" -> listings.filter { it[2] == (if (t[0] == "4") "1" else "2") && favourite(it[0]) }
            "6" -> listings.filter { it[4] == "0" && it[1] == t.getOrNull(2) }
            "3" -> search(t[1].split("#"), listings)
            else -> emptyList()
        }
    }

    /** The 12 fields of HouseSelectActivity: an empty text field or a 0 spinner does not filter. */
    private fun search(q: List<String>, listings: List<List<String>>) = listings.filter { h ->
        val area = h[6].toDouble()
        val price = h[7].toDouble()
        val floor = h[10].toInt()
        (q[0].isEmpty() || h[1].contains(q[0])) && h[2] == q[1] &&
                (q[2] == "0" || h[12] == q[2]) &&
                when (q[3]) { "1" -> floor == 1; "2" -> floor in 2..4; "3" -> floor < 6; "4" -> floor > 6; else -> true } &&
                when (q[4]) { "1" -> area < 60; "2" -> area < 90; "3" -> area in 90.0..130.0; "4" -> area > 130; else -> true } &&
                when (q[5]) { "1" -> price < 100; "2" -> price in 100.0..200.0; "3" -> price in 200.0..300.0
                    "4" -> price in 300.0..500.0; "5" -> price > 500; else -> true } &&
                (q[6] == "0" || h[15] == listOf("毛坯", "简装", "中装", "精装", "豪装")[q[6].toInt() - 1]) &&
                (q[7].isEmpty() || h[22] == q[7] || h[23] == q[7]) &&
                (q[8].isEmpty() || h[18] == q[8]) && (q[9].isEmpty() || h[19] == q[9]) && (q[10].isEmpty() || h[20] == q[10]) &&
                (q[11] == "0" || h[4] == "1")
    }

    private fun ownerInfo(listingID: String?, userID: String?): String {
        val h = table("listing").firstOrNull { it[0] == listingID } ?: return "error^NoHouse"
        val user = agent(userID) ?: return "error^NoUser"
        val open = follows { it[0] == userID && it[1] == listingID && it[5] == "0" }
        if (open.isEmpty()) {
            if (unfinished(userID) >= user[6].toInt()) return "error^Numlimit"
            table("follow").add(mutableListOf(user[0], h[0], LocalDate.now().toString(), "0", "", "0"))
        }
        return "ok^" + listOf(h[1], h[16], h[17], h[10], h[11], h[12], h[13], h[14], h[15], h[18], h[19], h[24], h[6], h[7],
            h[8], h[20], h[9], h[2], h[0], agentName(h[26]), h[25], h[5], lastFollow(h[0]), h[21], h[22], "", h[23]).joinToString("~")
    }

    private fun updateFollow(c: List<String>): String {
        if (agent(c[0]) == null || table("listing").none { it[0] == c[1] }) return "error"
        val follow = follows { it[0] == c[0] && it[1] == c[1] && it[5] == "0" }.firstOrNull()
            ?: mutableListOf(c[0], c[1], "", "", "", "").also { table("follow").add(it) }
        follow[2] = LocalDate.now().toString()
        follow[3] = c[3]
        follow[4] = c[4]
        follow[5] = "1"
        return "ok"
    }

    /** Listing row: estate, area, price, unit price, rent, floor, rooms, halls, baths, decoration, id, last follow-up, building, key. */
    private fun listingRow(h: List<String>) =
        listOf(h[1], h[6], h[7], h[8], h[9], h[10], h[12], h[13], h[14], h[15], h[0], lastFollow(h[0]), h[18], h[5]).joinToString("~")

    private fun followRow(f: List<String>): String {
        val h = table("listing").first { it[0] == f[1] }
        return listOf(f[2], f[4], h[0], h[1], param("FollowType", f[3]), h[18], if (h[2] == "2") "出租" else "出售", h[19] + "-" + h[20], h[16] + h[17]).joinToString("~")
    }

    private fun table(kind: String) = tables.getOrPut(kind) { ArrayList() }
    private fun agent(id: String?) = table("agent").firstOrNull { it[0] == id }
    private fun agentName(id: String) = agent(id)?.get(1) ?: ""
    private fun follows(filter: (List<String>) -> Boolean) = table("follow").filter(filter).sortedByDescending { it[2] }
    private fun unfinished(userID: String?) = table("follow").count { it[0] == userID && it[5] == "0" }
    private fun lastFollow(listingID: String) = follows { it[1] == listingID && it[5] == "1" }.firstOrNull()?.get(2) ?: ""
    private fun param(list: String, number: String) =
        (table("param").firstOrNull { it[0] == list }?.get(1) ?: "").split("~").getOrElse((number.toIntOrNull() ?: 0) - 1) { "" }
    private fun trade(code: String) = when (code) { "1" -> "租赁"; "2" -> "全款买卖"; "3" -> "贷款买卖"; "4" -> "抵押贷款"; else -> "" }
    /** A date, or +N: N days from today. */
    private fun rentEnd(text: String) = if (text.startsWith("+")) LocalDate.now().plusDays(text.toLong()) else LocalDate.parse(text)
    private fun count(text: String?) = text?.toIntOrNull() ?: Int.MAX_VALUE

    private fun children(element: Element) =
        (0 until element.childNodes.length).map { element.childNodes.item(it) }.filterIsInstance<Element>()

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
