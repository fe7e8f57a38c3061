/*
 * Content kinds by numeric code; VIDEO, code 1, is the only one.
 */
package app.common.constants

enum class ContentType(val value: Int) {
    VIDEO(1)
}
