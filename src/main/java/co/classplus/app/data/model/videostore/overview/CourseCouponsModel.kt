package co.classplus.app.data.model.videostore.overview

import co.classplus.app.data.model.base.ErrorModel
import com.google.gson.JsonObject

class CourseCouponsModel(val errors: List<ErrorModel>?, val data: Data?) {
    /**
     * Both lists stay raw JSON. Coupons are read by "code" and prices by "price".
     */
    class Data(val couponsList: List<JsonObject>?, val coursePrice: List<JsonObject>?)
}

/** The course price followed by the codes of the coupons applied to it, as the screens show them. */
fun CourseCouponsModel?.priceText(): String {
    // Only the first price entry counts. A missing price is simply left out of the text.
    val price = this?.data?.coursePrice?.firstOrNull()?.get("price")?.asString
    // Every coupon must carry "code", or reading it throws.
    val applied = this?.data?.couponsList?.map { it.get("code").asString } ?: emptyList()
    // E.g. price "499" with coupons SAVE10 and NEW gives "499 SAVE10 NEW". A null model gives "".
    return (listOfNotNull(price) + applied).joinToString(" ")
}
