package co.classplus.app.data.model.videostore.overview

import co.classplus.app.data.model.base.ErrorModel
import com.google.gson.JsonObject

class CourseCouponsModel(val errors: List<ErrorModel>?, val data: Data?) {
    class Data(val couponsList: List<JsonObject>?, val totalCount: Int?, val coursePrice: List<JsonObject>?)
}
