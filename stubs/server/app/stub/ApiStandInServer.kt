/*
 * A stand-in for the app's API server, for tests and runs: okhttp's MockWebServer with a
 * dispatcher that keeps courses, coupons, redemptions, orders, purchases, likes, the library and
 * live sessions in memory, seeded by its caller, and answers each endpoint from the request and
 * that data. GraphQL operations are told apart by the fields they ask for and answered in the
 * shape the app's models read (the real server applies the query's mapper; this answers mapped).
 */
package app.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.logging.Level
import java.util.logging.Logger

class ApiStandInServer {
    class Course(val id: Int, val name: String, val price: Long, val bundled: List<Int> = emptyList())
    class Coupon(val code: String, val amount: Long, val courseIds: List<Int>, val allCourses: Boolean = false)
    class Redemption(val id: String, var code: String, val courseIds: List<Int>, var state: String = "CLAIMED")
    class Order(val id: String, val courseIds: List<Int>, var paid: Boolean = false)
    class LiveSession(val id: Int, val name: String, val joinable: Boolean = true)

    val courses = LinkedHashMap<Int, Course>()
    val coupons = LinkedHashMap<String, Coupon>()
    val redemptions = LinkedHashMap<String, Redemption>()
    val orders = LinkedHashMap<String, Order>()
    val purchases = ArrayList<JsonObject>()
    val likes = HashMap<Int, Int>()
    val library = LinkedHashSet<Int>()
    val liveSessions = HashMap<Int, LiveSession>()
    private var nextId = 1
    private val web = MockWebServer()

    fun start(port: Int) {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@ApiStandInServer) { answer(request) }
        }
        web.start(port)
    }

    fun shutdown() = web.shutdown()

    private fun answer(req: RecordedRequest): MockResponse {
        val url = req.requestUrl!!
        val path = url.encodedPath().trimStart('/')
        val body = req.body.readUtf8().let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject }
        return when {
            path == "graphql" -> graphql(body.str("query") ?: "", body.getAsJsonObject("variables") ?: JsonObject())
            path == "course/bundle" -> bundle(url.queryParameter("courseId")?.toIntOrNull())
            path == "course/purchase" -> purchase(body)
            path == "course/cart" -> cart(body)
            path == "live/student/session" -> live(body, "student")
            path == "live/session" -> live(body, "tutor")
            path == "course/like" -> like(body)
            path == "course/library" -> addToLibrary(body)
            path == "lead" -> ok(obj("message" to "Lead created"))
            path == "course/list" -> ok(obj("courseList" to arr(courses.values
                    .filter { it.name.contains(url.queryParameter("q") ?: "", true) }.map(::courseJson))))
            path.matches(Regex("course/\\d+/overview")) -> overview(path.split("/")[1].toInt())
            else -> fail(404, "No such endpoint: $path")
        }
    }

    private fun graphql(query: String, v: JsonObject): MockResponse {
        val courseIds = (v.get("courseIds")?.asJsonArray?.map { it.asString } ?: listOfNotNull(v.str("courseId")))
                .mapNotNull { it.toIntOrNull() }
        return when {
            query.contains("reverse(") -> {
                val r = redemptions[v.str("redemptionId")]
                if (coupons[v.str("code")] == null || r == null || r.code != v.str("code")) gqlError("Invalid coupon code")
                else ok(obj("data" to obj("id" to r.id, "state" to "REVERSED".also { r.state = it })))
            }
            query.contains("redeem(") -> redeem(v.str("code"), courseIds, v.str("redeemId"))
            query.contains("coupons(limit:\$limit") -> {
                val all = coupons.values.filter { c -> c.allCourses || courseIds.any { it in c.courseIds } }
                val limit = v.get("limit").asInt
                val offset = v.get("offset").asInt
                val tutor = query.contains("tutor {")
                val page = all.drop(offset).take(limit).map { c ->
                    couponJson(c).apply { if (tutor) addProperty("redeemCount", redemptions.values.count { it.code == c.code && it.state != "REVERSED" }) }
                }
                ok(obj("data" to obj("couponsList" to arr(page), "totalCount" to all.size)))
            }
            query.contains("coursePrice") -> {
                val found = courseIds.mapNotNull { courses[it] }
                if (found.isEmpty()) return gqlError("Course not found")
                val claimed = redemptions.values.filter { r -> r.state == "CLAIMED" && r.courseIds.any { it in courseIds } }
                        .map { r -> couponJson(coupons.getValue(r.code)).apply { addProperty("redeemId", r.id) } }
                ok(obj("data" to obj("coursePrice" to arr(found.map(::courseJson)), "couponsList" to arr(claimed), "totalCount" to claimed.size)))
            }
            else -> gqlError("Unknown operation")
        }
    }

    private fun redeem(code: String?, courseIds: List<Int>, redeemId: String?): MockResponse {
        val coupon = coupons[code] ?: return gqlError("Invalid coupon code")
        if (!coupon.allCourses && courseIds.none { it in coupon.courseIds }) return gqlError("Coupon not applicable to this course")
        val r = redemptions[redeemId]?.apply { this.code = coupon.code; state = "CLAIMED" }
                ?: Redemption("r${nextId++}", coupon.code, courseIds).also { redemptions[it.id] = it }
        return ok(obj("data" to obj("id" to r.id)))
    }

    private fun bundle(courseId: Int?): MockResponse {
        val course = courses[courseId] ?: return ok(obj("errors" to arr(listOf(obj("message" to "Course not found")))))
        val data = JsonObject()
        if (course.bundled.isNotEmpty()) data.add("courses", arr(course.bundled.mapNotNull { courses[it] }.map(::courseJson)))
        return ok(obj("data" to data))
    }

    private fun cart(body: JsonObject): MockResponse {
        val ids = body.getAsJsonArray("courseList")?.map { it.asInt } ?: emptyList()
        if (ids.isEmpty() || ids.any { it !in courses }) return fail(400, "Unknown course in cart")
        val order = Order(body.str("orderId")?.takeIf { it in orders } ?: "order${nextId++}", ids)
        orders[order.id] = order
        return ok(obj("status" to "created", "data" to obj("orderId" to order.id)))
    }

    private fun purchase(body: JsonObject): MockResponse {
        val order = orders[body.str("orderId")] ?: return fail(404, "Order not found")
        if (body.str("paymentTransactionId").isNullOrEmpty()) return fail(400, "Payment transaction missing")
        order.paid = true
        purchases.add(body)
        return ok(obj("message" to "Purchase recorded"))
    }

    private fun live(body: JsonObject, role: String): MockResponse {
        val session = liveSessions[body.get("liveSessionId")?.asInt] ?: return fail(404, "Live session not found")
        if (!session.joinable) return fail(406, "This live session can't be joined now")
        return ok(obj("data" to obj("id" to session.id, "name" to session.name, "role" to role)))
    }

    private fun like(body: JsonObject): MockResponse {
        val id = body.get("courseId").asInt
        if (id !in courses) return fail(404, "Course not found")
        likes[id] = body.get("status").asInt
        return ok(obj("message" to if (likes[id] == 1) "Course liked" else "Course unliked", "data" to obj("status" to likes[id])))
    }

    private fun addToLibrary(body: JsonObject): MockResponse {
        val id = body.get("courseId").asInt
        if (id !in courses) return fail(404, "Course not found")
        library.add(id)
        return ok(obj("message" to "Added to library"))
    }

    private fun overview(id: Int): MockResponse {
        val c = courses[id] ?: return fail(404, "Course not found")
        val metadata = courseJson(c).apply { addProperty("isLiked", likes[id] ?: 0); addProperty("inLibrary", id in library) }
        return ok(obj("overviewModel" to obj("overViewCourseModel" to obj("metadata" to metadata))))
    }

    private fun courseJson(c: Course) = obj("id" to c.id, "name" to c.name, "price" to c.price)

    private fun couponJson(c: Coupon) = obj("code" to c.code, "amount" to c.amount,
            "courseIds" to arr(c.courseIds.map { JsonPrimitive(it) }), "isApplicableToAllCourses" to c.allCourses)

    private fun gqlError(message: String) = ok(obj("errors" to arr(listOf(obj("message" to message))), "data" to null))

    private fun ok(json: JsonObject) = MockResponse().setResponseCode(200).setBody(json.toString())

    private fun fail(code: Int, message: String) = MockResponse().setResponseCode(code).setBody(obj("message" to message).toString())

    private fun JsonObject.str(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun arr(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

    private fun obj(vararg fields: Pair<String, Any?>) = JsonObject().apply {
        fields.forEach { (k, v) ->
            when (v) {
                is JsonElement -> add(k, v)
                is Number -> addProperty(k, v)
                is Boolean -> addProperty(k, v)
                null -> add(k, null)
                else -> addProperty(k, v.toString())
            }
        }
    }
}
