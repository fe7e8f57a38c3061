/*
 * An empty activity; the router tests expect COUPON_CREATE to open it.
 */
package co.classplus.app.ui.tutor.couponManagement.couponCreationDiscountType

import android.app.Activity

class CouponCreateDiscountType : Activity()
