/*
 * Subclasses add their calls to the shared CompositeDisposable and check isViewAttached before
 * touching the view, because onDetach disposes pending calls and drops the view. handleApiError
 * remembers a failed call's bundle and request id. retryFailedRequest passes whatever it is given
 * to restoreState, which a subclass overrides to replay its own call.
 */
package co.classplus.app.ui.base;

import android.os.Bundle;

import app.common.AppUtils;
import app.common.rx.SchedulerProvider;
import app.data.DataManager;
import app.ui.mvp.MvpPresenter;
import app.ui.mvp.MvpView;
import co.classplus.app.data.network.retrofit.RetrofitException;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the attached view and the data layer. Each getter serves both the property form
 * (mvpView, isViewAttached) and the call form (getMvpView(), isAttached()) the presenters use.
 */
public class BasePresenter<V extends MvpView> implements MvpPresenter<V> {
    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    /**
     * clear() disposes every call added so far but leaves the container usable, so a view attached
     * again can start new calls.
     */
    private final CompositeDisposable compositeDisposable;
    /**
     * Null whenever no view is attached.
     */
    private V mvpView;
    private Bundle failedBundle;
    private String failedRequestId;

    public BasePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

    @Override public void onAttach(V mvpView) { this.mvpView = mvpView; }

    /**
     * Pending calls are disposed first and the view is dropped after, so any later callback finds
     * isViewAttached false.
     */
    @Override public void onDetach() {
        compositeDisposable.clear();
        mvpView = null;
    }

    public boolean isViewAttached() { return mvpView != null; }
    public boolean isAttached() { return isViewAttached(); }
    public V getMvpView() { return mvpView; }
    public V getView() { return mvpView; }
    public DataManager getDataManager() { return dataManager; }
    public SchedulerProvider getSchedulerProvider() { return schedulerProvider; }
    public SchedulerProvider getScheduler() { return schedulerProvider; }
    public CompositeDisposable getCompositeDisposable() { return compositeDisposable; }
    public Bundle getFailedBundle() { return failedBundle; }
    public String getFailedRequestId() { return failedRequestId; }

    /**
     * Both checks compare the stored user type with the enum's value, so any other stored type
     * makes both answer false.
     */
    public boolean isStudentLoggedIn() { return dataManager.getCurrentUserType() == AppUtils.UserType.STUDENT.getValue(); }
    public boolean isTutorLoggedIn() { return dataManager.getCurrentUserType() == AppUtils.UserType.TUTOR.getValue(); }

    /**
     * Tells the view the server's message and keeps the call so retryFailedRequest can replay it.
     */
    public void handleApiError(RetrofitException e, Bundle bundle, String requestId) {
        // These are kept before the attach check, so the retry details survive while no view is
        // attached.
        failedBundle = bundle;
        failedRequestId = requestId;
        if (!isViewAttached()) return;
        String message = e.getErrorMessage();
        // A null or empty server message is replaced by the fixed fallback text.
        mvpView.showError(message == null || message.isEmpty() ? "Something went wrong!" : message);
    }

    public void handleError(RetrofitException e, Bundle bundle, String requestId) { handleApiError(e, bundle, requestId); }

    @Override public void retryFailedRequest(Bundle bundle, String requestId) { restoreState(bundle, requestId); }

    /** The base presenter has no call of its own to replay. */
    public void restoreState(Bundle bundle, String id) {
        // The base has no call to replay, so it only forgets the failure.
        failedBundle = null;
        failedRequestId = null;
    }
}
