/*
 * Errors plus the answer's data as raw JSON, keyed by member name.
 */
package co.classplus.app.data.model.bundlerecommendation

import co.classplus.app.data.model.base.ErrorModel
import com.google.gson.JsonElement

class BaseBundleModel(val errors: List<ErrorModel>?, val data: Map<String, JsonElement>?)
