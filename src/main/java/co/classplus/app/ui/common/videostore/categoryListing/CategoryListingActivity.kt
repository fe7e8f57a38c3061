/*
 * A bare activity whose createIntent puts the category id into the intent as an Int extra.
 */
package co.classplus.app.ui.common.videostore.categoryListing

import android.app.Activity
import android.content.Context
import android.content.Intent

class CategoryListingActivity : Activity() {
    companion object {
        fun createIntent(context: Context, categoryId: Int): Intent =
                Intent(context, CategoryListingActivity::class.java).putExtra("PARAM_CATEGORY_ID", categoryId)
    }
}
