package co.classplus.app.data.model.videostore.overview

import com.google.gson.JsonObject

class GetOverviewModel(val overviewModel: OverviewModel?) {
    class OverviewModel(val overViewCourseModel: OverViewCourseModel?)

    /**
     * metadata stays raw JSON. The overview screen reads its "name".
     */
    class OverViewCourseModel(val metadata: JsonObject?)

    /** A state the user buys in, by its code and name. */
    class States(val code: String?, val name: String?)
}
