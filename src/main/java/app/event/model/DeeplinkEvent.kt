/*
 * Wraps one DeeplinkModel as a single event object.
 */
package app.event.model

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

class DeeplinkEvent(val deeplinkModel: DeeplinkModel)
