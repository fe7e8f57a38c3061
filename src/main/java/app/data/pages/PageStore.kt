/*
 * Maps an integer page number to a string cursor, with clear.
 */
package app.data.pages

interface PageStore {
    fun setPage(page: Int, cursor: String)

    fun getPage(page: Int): String?

    fun clear()
}
