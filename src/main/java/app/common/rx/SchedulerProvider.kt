package app.common.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Presenters take their schedulers through this, so any implementation can be passed in place of
 * AppSchedulerProvider.
 */
interface SchedulerProvider {
    fun io(): Scheduler
    fun ui(): Scheduler
}

/** The app's schedulers: work on the io pool, results on the Android main thread. */
class AppSchedulerProvider : SchedulerProvider {
    override fun io(): Scheduler = Schedulers.io()
    override fun ui(): Scheduler = AndroidSchedulers.mainThread()
}
