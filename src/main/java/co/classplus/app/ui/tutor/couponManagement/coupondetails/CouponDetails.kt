/*
 * An empty activity; the router tests expect COUPON_OVERVIEW to open it.
 */
package co.classplus.app.ui.tutor.couponManagement.coupondetails

import android.app.Activity

class CouponDetails : Activity()
