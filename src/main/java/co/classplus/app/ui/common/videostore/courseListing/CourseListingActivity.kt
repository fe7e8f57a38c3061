/*
 * An empty activity, expected to open for SCREEN_STORE_LISTING and COURSE_LIST.
 */
package co.classplus.app.ui.common.videostore.courseListing

import android.app.Activity

class CourseListingActivity : Activity()
