/*
 * Constructor-only holders with no logic: each nested Data class stands for an answer's data
 * object, and JsonObject fields keep parts of an answer as raw JSON.
 */
package co.classplus.app.data.model.base

import com.google.gson.JsonObject

// The API's answers, with only the fields the presenters read.

class ErrorModel(val message: String?)

class StudentBaseModel(val name: String?, val imageUrl: String?)

class BaseResponseModel(val message: String?)

class CouponMutationModel(val errors: List<ErrorModel>?, val data: Data?) {
    class Data(val id: String?)
}

class LiveSessionModel(val data: JsonObject?)

class LikeModel(val message: String?, val data: Data?) {
    class Data(val status: Int)
}

class CourseListModel(val courseList: List<JsonObject>?)

/**
 * Status, data and orderId are declared non-nullable, unlike most fields here.
 */
class CartModel(val status: String, val data: Data) {
    class Data(val orderId: String)
}
