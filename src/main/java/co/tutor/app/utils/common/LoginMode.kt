/*
 * A single login mode, whose numeric type is 1.
 */
package co.tutor.app.utils.common

enum class LoginMode(val type: Int) {
    MODE_LOGGED_IN(1)
}
