/*
 * A deeplink's screen name and three optional params, equal by value as a data class.
 */
package co.classplus.app.data.model.common.deeplink

data class DeeplinkModel(val screen: String?, var paramOne: String? = null, val paramTwo: String? = null, val paramThree: String? = null)
