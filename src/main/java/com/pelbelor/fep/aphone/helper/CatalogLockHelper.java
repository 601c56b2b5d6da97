/*
 * Answers, for each catalog shown, whether the user may study it, with the checks in isUnlocked
 * going from the catalog's own flags to the bought courses. The bought courses live in one static
 * set shared by all helpers. The set is filled by request 302 and is replaced on each successful
 * reply for the current user. Each instance keeps its own copy, taken at its first check, so
 * answers stay the same until refresh clears the copy. A started helper reloads the shared set on
 * every UserInfoChangedEvent, and only a changed result posts that event again.
 */
package com.pelbelor.fep.aphone.helper;

import android.text.TextUtils;

import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.event.UserInfoChangedEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;
import zhl.common.oauth.OauthApplicationLike;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.RequestSender;
import zhl.common.request.Response;

/**
 * Whether the user may study a catalog (课程目录权限). A catalog is unlocked when the server marks
 * it so (lock == 1), when its whole course is bought (buy_all == 1 on a catalog without a study
 * group code; with a group code buy_all only tells the code's scope), or when its course is among
 * the user's bought courses (request 302) and that course is unlocked (lock == 1). Anything else
 * is locked; nothing here unlocks a catalog by itself.
 * <p>
 * The bought courses are shared by every helper: the main screen's helper loads them (start),
 * loads them again whenever the user's info changes, and posts UserInfoChangedEvent when they
 * changed, so that open screens refresh their helpers. Each helper answers from the purchases it
 * read first, so a screen's icons and its click checks agree, until refresh.
 */
public class CatalogLockHelper {

    /** Course ids the user bought and may use. */
    private static final Set<Integer> purchasedCourses = new HashSet<>();
    /** The user purchasedCourses belong to; -1 before the first load. */
    private static long purchasesUserId = -1;
    /**
     * The one request 302 in flight for all helpers; starting a new load cancels it, so only the
     * latest reply can still be current.
     */
    private static Request pendingLoad;

    /**
     * This helper's copy of the bought course ids; null until the first check or after refresh,
     * then taken again from the shared set.
     */
    private Set<Integer> purchases;
    /**
     * Keeps start and stop paired, so the helper is registered with EventBus at most once and
     * unregistered only when registered.
     */
    private boolean started;

    /** Loads the user's purchases now and after every change of the user's info. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        EventBus.getDefault().register(this);
        loadPurchases();
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        EventBus.getDefault().unregister(this);
        // The load is shared, so stopping any helper cancels a load that another helper may have
        // started.
        if (pendingLoad != null) {
            pendingLoad.cancel();
            pendingLoad = null;
        }
    }

    /**
     * Every started helper reloads here. A reload whose result matches the stored set posts
     * nothing, which ends the chain of events and reloads.
     */
    public void onEventMainThread(UserInfoChangedEvent event) {
        loadPurchases();
    }

    /** Reads the purchases again on the next check (the user's info changed). */
    public void refresh() {
        // Only this helper's copy is dropped; the shared set stays as the last load left it.
        purchases = null;
    }

    public boolean isUnlocked(CourseCatalogEntity catalog) {
        // The catalog's own flags are checked first, so these catalogs unlock even before any
        // purchases have loaded.
        if (catalog.lock == 1) {
            return true;
        }
        if (TextUtils.isEmpty(catalog.group_code) && catalog.buy_all == 1) {
            return true;
        }
        // For example, a catalog with lock 0, a group code and course_id 7 unlocks only if 7 is in
        // this helper's copy.
        return purchases().contains(catalog.course_id);
    }

    private Set<Integer> purchases() {
        if (purchases == null) {
            // When the shared set belongs to another user, or nothing has loaded yet (-1), the
            // copy is empty and only the catalog flags can unlock.
            purchases = purchasesUserId == OauthApplicationLike.getUserId()
                    ? new HashSet<>(purchasedCourses) : new HashSet<Integer>();
        }
        return purchases;
    }

    private static void loadPurchases() {
        if (pendingLoad != null) {
            pendingLoad.cancel();
        }
        final long userId = OauthApplicationLike.getUserId();
        final Request request = RequestFactory.create(302);
        pendingLoad = request;
        RequestSender.send(request, new RequestCallback() {
            @Override
            public void onSuccess(Request r, Response response) {
                // A later load may already have replaced pendingLoad, and then the field is left
                // for that one.
                if (pendingLoad == request) {
                    pendingLoad = null;
                }
                // A reply that arrives after the user changed is dropped, so one user's courses
                // never go into another user's set.
                if (!response.isSuccess() || userId != OauthApplicationLike.getUserId()) {
                    return;
                }
                Set<Integer> bought = new HashSet<>();
                List<CourseEntity> courses = (List<CourseEntity>) response.getData();
                if (courses != null) {
                    for (CourseEntity course : courses) {
                        // A bought course counts only when it is unlocked; e.g. courses [3 lock 1,
                        // 5 lock 0] leave {3}.
                        if (course.lock == 1) {
                            bought.add(course.course_id);
                        }
                    }
                }
                // When the set held another user's courses, the comparison is made against an
                // empty set. A first load with no bought courses therefore posts no event.
                Set<Integer> before = purchasesUserId == userId
                        ? new HashSet<>(purchasedCourses) : new HashSet<Integer>();
                purchasedCourses.clear();
                purchasedCourses.addAll(bought);
                purchasesUserId = userId;
                // The event is posted only on a real change, e.g. {3} to {3, 9}, so open screens
                // refresh and call refresh on their helpers.
                if (!bought.equals(before)) {
                    EventBus.getDefault().post(new UserInfoChangedEvent());
                }
            }

            @Override
            public void onFailure(Request r, String message) {
                if (pendingLoad == request) {
                    pendingLoad = null;
                }
            }
        });
    }
}
