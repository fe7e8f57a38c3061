package lib.serialization

import com.google.gson.Gson

class ModelSerializer {
    fun serialize(model: Any?): String = Gson().toJson(model)
}
