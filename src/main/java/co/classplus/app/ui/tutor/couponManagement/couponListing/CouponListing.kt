/*
 * An empty activity; the router tests expect COUPON_LIST to open it.
 */
package co.classplus.app.ui.tutor.couponManagement.couponListing

import android.app.Activity

class CouponListing : Activity()
