/*
 * Runs one small deferred action, chosen by `kind`, against `target`, which each case casts to the
 * type it expects; a wrong pairing fails with ClassCastException. Most kinds make a single call.
 * Kind 0 recreates an activity, kind 2 steps every spring motion of a FrameScheduler for one frame
 * and posts the next frame while motions remain, and kind 12 loads an emoji font and reports to
 * the loader's callback. Kinds without a case, such as 1 and 9 to 11, go to the default, which
 * expects a LiteState.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;


import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library kinds of the merged runnable ActionRunnable (androidx, material, emoji and
 * datatransport code), kept out of the build; the app kinds stand in ActionRunnable.java.
 */
public final class ActionRunnableLibraryPart implements Runnable {
    /**
     * Selects which action run performs, and so which type `target` must have.
     */
    public final byte kind;
    public final Object target;

    public ActionRunnableLibraryPart(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Dispatches on kind and returns after one action. Kinds 0 and 12 catch failures of their own
     * steps; for every other kind a throw reaches the caller.
     */
    @Override
    public final void run() {
        // i is reused: kind 14 keeps its computed value here, 0 when no layer applies, and kind 19
        // uses it as its loop index.
        int i = 0;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                Activity activity = (Activity) target;
                // A finishing activity is left alone.
                if (!activity.isFinishing()) {
                    Handler handler = RecreateSupport.mainHandler;
                    Method method = RecreateSupport.relaunchMethod;
                    int sdkInt = Build.VERSION.SDK_INT;
                    // From API 28 on, recreate() is called directly.
                    if (sdkInt >= 28) {
                        activity.recreate();
                    } else {
                        // Older releases relaunch through the activity thread; any failure falls back to recreate()
                        if ((sdkInt != 26 && sdkInt != 27 || method != null) && (RecreateSupport.stopMethod != null || RecreateSupport.legacyStopMethod != null)) {
                            try {
                                // Without a token or an activity thread, the try is left without
                                // returning and recreate() below runs instead.
                                Object token = RecreateSupport.tokenField.get(activity);
                                if (token != null) {
                                    Object activityThread = RecreateSupport.mainThreadField.get(activity);
                                    if (activityThread != null) {
                                        Application application = activity.getApplication();
                                        RecreateCallbacks recreateCallbacks = new RecreateCallbacks(activity);
                                        // The callbacks are registered and the token runnable is
                                        // posted before the relaunch starts.
                                        application.registerActivityLifecycleCallbacks(recreateCallbacks);
                                        handler.post(new CallbacksRunnable(recreateCallbacks, token, (byte) 1));
                                        try {
                                            if (sdkInt == 26 || sdkInt == 27) {
                                                // API 26 and 27 relaunch through the reflected
                                                // method with nine arguments. Below 26 the else
                                                // branch calls activity.recreate() while the
                                                // callbacks stay registered.
                                                method.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            // Posted in finally, so it is queued even when invoke
                                            // throws; that throw then reaches the catch below, and
                                            // recreate() runs as the fallback.
                                            handler.post(new ApplicationRunnable(application, recreateCallbacks, (byte) 2));
                                        }
                                        // Returns only after a relaunch attempt that did not
                                        // throw.
                                        return;
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                        // Reached when the condition fails, when a token or thread is null, or
                        // when any step throws. For example, API 27 with no relaunch method comes
                        // straight here.
                        activity.recreate();
                    }
                    return;
                }
                return;
            case 2:
                // The target is a FrameScheduler whose dispatcher holds the scheduler that owns
                // the callback list.
                FrameScheduler scheduler = (FrameScheduler) ((FrameScheduler) target).dispatcher.scheduler;
                // frameTime drives each spring step. currentTime, read just after, decides whether
                // a delayed start is due.
                long frameTime = SystemClock.uptimeMillis();
                ArrayList animationCallbacks = scheduler.callbacks;
                long currentTime = SystemClock.uptimeMillis();
                for (int index = 0; index < animationCallbacks.size(); index++) {
                    SpringMotion motion = (SpringMotion) animationCallbacks.get(index);
                    if (motion != null) {
                        TimeMap delayedStarts = scheduler.delayedStarts;
                        Long startTime = (Long) delayedStarts.get(motion);
                        if (startTime != null) {
                            // A start time that has not yet passed keeps the motion waiting this
                            // frame. Once it has passed, the entry is removed so later frames skip
                            // this check.
                            if (startTime.longValue() >= currentTime) {
                                continue;
                            }
                            delayedStarts.remove(motion);
                        }
                        long lastFrameTime = motion.lastFrameTime;
                        // A zero lastFrameTime marks the first frame: the time is recorded and the
                        // current value applied, with no spring step.
                        if (lastFrameTime == 0L) {
                            motion.lastFrameTime = frameTime;
                            motion.setPropertyValue(motion.value);
                        } else {
                            motion.lastFrameTime = frameTime;
                            float durationScale = SpringMotion.getScheduler().durationScale;
                            // The elapsed time is divided by the duration scale, so a 16 ms gap at
                            // scale 0.5 gives 32 ms. Scale 0 gives 2147483647 ms.
                            long deltaTime = durationScale == 0.0f ? 2147483647L : (long) ((frameTime - lastFrameTime) / durationScale);
                            boolean endRequested = motion.endRequested;
                            float pendingPosition = motion.pendingPosition;
                            boolean finished;
                            // A requested end skips the physics: any pending target becomes the
                            // final position, and the value snaps to it with zero velocity.
                            if (endRequested) {
                                if (pendingPosition != Float.MAX_VALUE) {
                                    motion.spring.finalPosition = pendingPosition;
                                    // Float.MAX_VALUE marks that no target is pending.
                                    motion.pendingPosition = Float.MAX_VALUE;
                                }
                                motion.value = (float) motion.spring.finalPosition;
                                motion.velocity = 0.0f;
                                motion.endRequested = false;
                                finished = true;
                            } else {
                                SpringModel spring = motion.spring;
                                float startValue = motion.value;
                                float startVelocity = motion.velocity;
                                if (pendingPosition != Float.MAX_VALUE) {
                                    // With a new target pending, the step is split. Half the time
                                    // runs toward the old final position, and the other half runs
                                    // toward the new one from the half-way state. deltaTime 33
                                    // gives two steps of 16 ms, because integer division drops the
                                    // remainder.
                                    MotionState halfState = spring.update(startValue, startVelocity, deltaTime / 2);
                                    SpringModel nextSpring = motion.spring;
                                    nextSpring.finalPosition = motion.pendingPosition;
                                    motion.pendingPosition = Float.MAX_VALUE;
                                    MotionState fullState = nextSpring.update(halfState.value, halfState.velocity, deltaTime / 2);
                                    motion.value = fullState.value;
                                    motion.velocity = fullState.velocity;
                                } else {
                                    MotionState nextState = spring.update(startValue, startVelocity, deltaTime);
                                    motion.value = nextState.value;
                                    motion.velocity = nextState.velocity;
                                }
                                // The value is clamped to the finite float range before the rest
                                // check.
                                float clampedValue = Math.max(motion.value, -3.4028235E38f);
                                motion.value = clampedValue;
                                motion.value = Math.min(clampedValue, Float.MAX_VALUE);
                                float velocity = motion.velocity;
                                SpringModel checkSpring = motion.spring;
                                // Rest needs the speed below velocityThreshold and the distance to
                                // the final position below valueThreshold. The value then snaps to
                                // the target.
                                if (Math.abs(velocity) < checkSpring.velocityThreshold && Math.abs(((float) checkSpring.finalPosition) - motion.value) < checkSpring.valueThreshold) {
                                    motion.value = (float) motion.spring.finalPosition;
                                    motion.velocity = 0.0f;
                                    finished = true;
                                } else {
                                    finished = false;
                                }
                            }
                            // Clamped again so that every path, including the end request, applies
                            // a finite value.
                            motion.value = Math.max(motion.value, -3.4028235E38f);
                            motion.value = Math.min(motion.value, Float.MAX_VALUE);
                            motion.setPropertyValue(motion.value);
                            if (finished) {
                                ArrayList endListeners = motion.endListeners;
                                motion.running = false;
                                FrameScheduler motionScheduler = SpringMotion.getScheduler();
                                motionScheduler.delayedStarts.remove(motion);
                                ArrayList schedulerCallbacks = motionScheduler.callbacks;
                                // The finished motion is set to null in place rather than removed,
                                // so the indices of the loop still walking this list stay valid.
                                // listDirty asks for compaction after the loop.
                                int callbackIndex = schedulerCallbacks.indexOf(motion);
                                if (callbackIndex >= 0) {
                                    schedulerCallbacks.set(callbackIndex, null);
                                    motionScheduler.listDirty = true;
                                }
                                // Resetting lastFrameTime makes a later restart begin with a
                                // first-frame step.
                                motion.lastFrameTime = 0L;
                                for (int listenerIndex = 0; listenerIndex < endListeners.size(); listenerIndex++) {
                                    if (endListeners.get(listenerIndex) != null) {
                                        throw MethodCodes.unexpectedElement(listenerIndex, endListeners);
                                    }
                                }
                                // Null listeners are dropped from the end backwards, so removals
                                // never shift entries not yet checked.
                                for (int position = endListeners.size() - 1; position >= 0; position--) {
                                    if (endListeners.get(position) == null) {
                                        endListeners.remove(position);
                                    }
                                }
                            }
                        }
                    }
                }
                // Compaction runs once per frame, from the end, so removals do not shift unchecked
                // entries.
                if (scheduler.listDirty) {
                    for (int nullIndex = animationCallbacks.size() - 1; nullIndex >= 0; nullIndex--) {
                        if (animationCallbacks.get(nullIndex) == null) {
                            animationCallbacks.remove(nullIndex);
                        }
                    }
                    if (animationCallbacks.size() == 0) {
                        GradientStops gradientStops = scheduler.scaleListenerHolder;
                        // With no motions left, the duration-scale listener is unregistered on API
                        // 33 and up, the levels where ValueAnimator offers that call.
                        if (Build.VERSION.SDK_INT >= 33) {
                            ValueAnimator.unregisterDurationScaleChangeListener((ScaleChangeListener) gradientStops.listener);
                            gradientStops.listener = null;
                        }
                    }
                    scheduler.listDirty = false;
                }
                // Another frame callback is posted only while motions remain, so the frame loop
                // stops once all have finished.
                if (animationCallbacks.size() > 0) {
                    ValueHolder frameSource = scheduler.frameSource;
                    ActionRunnable frameRunnable = scheduler.frameRunnable;
                    ((Choreographer) frameSource.value).postFrameCallback(new FrameCallbackAdapter(frameRunnable));
                    return;
                }
                return;
            case 3:
                ((CarouselLayoutManager) target).U0();
                return;
            case 4:
                ((RefreshController) target).setActive(true);
                return;
            case 5:
                ((ComponentActivity) target).invalidateOptionsMenu();
                return;
            case 6:
                DeferredRunner deferredRunner = (DeferredRunner) target;
                // The pending runnable is cleared only after it returns. If it throws, it stays
                // set and runs again the next time this kind runs.
                Runnable runnable = deferredRunner.pending;
                if (runnable != null) {
                    runnable.run();
                    deferredRunner.pending = null;
                    return;
                }
                return;
            case 7:
                QueuedWork.process((QueuedWork) target);
                return;
            case 8:
                DropdownController dropdownController = (DropdownController) target;
                // updatePopupState runs before the field is updated, so during that call
                // popupShowing still holds the previous state.
                boolean popupShowing = dropdownController.textView.isPopupShowing();
                dropdownController.updatePopupState(popupShowing);
                dropdownController.popupShowing = popupShowing;
                return;
            case 12:
                FontLoader fontLoader = (FontLoader) target;
                // If the callback is already cleared before loading starts, no font is fetched.
                synchronized (fontLoader.lock) {
                    if (fontLoader.callback == null) {
                        return;
                    }
                }
                Throwable failure;
                try {
                    FontResult fontResult = fontLoader.fetchFont();
                    int resultCode = fontResult.resultCode;
                    if (resultCode == 2) {
                        synchronized (fontLoader.lock) {
                        }
                    }
                    // Any non-zero result code, including 2, becomes an exception and is reported
                    // through onFailed below.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    LiteState metadata;
                    try {
                        // Sections nest as buildTypeface, then createFromFontInfo or
                        // MetadataRepo.create. Each error path ends its own section and rethrows,
                        // so the outer catch ends buildTypeface and begin and end calls stay
                        // paired.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = fontLoader.context;
                        FontResult[] fontResults = {fontResult};
                        Trace.beginSection(TraceNames.sectionName("TypefaceCompat.createFromFontInfo"));
                        Typeface typeface;
                        try {
                            typeface = TypefaceProvider.factory.createFromFonts(context, fontResults, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = Pending.mapFile(fontLoader.context, fontResult.source);
                        // A missing mapped buffer or typeface is treated as a failed load.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new LiteState(typeface, SystemBarsCompat.readMetadata(buffer));
                        } catch (Throwable createError) {
                            Trace.endSection();
                            throw createError;
                        }
                        Trace.endSection();
                    } catch (Throwable buildError) {
                        Trace.endSection();
                        throw buildError;
                    }
                    Trace.endSection();
                    // The callback is read again under the lock at delivery, so a callback cleared
                    // during the load receives nothing.
                    synchronized (fontLoader.lock) {
                        LoadCallback loadCallback = fontLoader.callback;
                        if (loadCallback != null) {
                            loadCallback.onLoaded(metadata);
                        }
                    }
                    // cleanUp runs on both success and failure, always after the callback.
                    fontLoader.cleanUp();
                    return;
                } catch (Throwable loadError) {
                    failure = loadError;
                }
                // failure holds whatever the fetch or build threw, including the result-code
                // exception.
                synchronized (fontLoader.lock) {
                    LoadCallback failureCallback = fontLoader.callback;
                    if (failureCallback != null) {
                        failureCallback.onFailed(failure);
                    }
                }
                fontLoader.cleanUp();
                return;
            case 13:
                PendingResult pendingResult = (PendingResult) target;
                // A null target does nothing.
                if (pendingResult != null) {
                    pendingResult.setResult(null);
                    return;
                }
                return;
            case 14:
                MaterialButton materialButton = (MaterialButton) target;
                // i stays 0 unless both flags are set and a shape layer exists. An extent of 100
                // gives (int)(100 × 0.11f) = 11.
                if (materialButton.W && materialButton.b0) {
                    ShapeLayer shapeLayer = materialButton.w.a(false);
                    if (shapeLayer != null) {
                        i = (int) (((float) shapeLayer.extent()) * 0.11f);
                    }
                }
                materialButton.a0 = i;
                materialButton.C();
                materialButton.invalidate();
                return;
            case 15:
                ProcessLifecycleTracker tracker = (ProcessLifecycleTracker) target;
                EventRegistry registry = tracker.registry;
                // ON_PAUSE is sent once resumedCount is 0. ON_STOP needs startedCount 0 and a
                // pause already sent, so with both counts at 0 the registry gets ON_PAUSE and then
                // ON_STOP.
                if (tracker.resumedCount == 0) {
                    tracker.pauseSent = true;
                    registry.handleEvent(LifecycleEvent.ON_PAUSE);
                }
                if (tracker.startedCount == 0 && tracker.pauseSent) {
                    registry.handleEvent(LifecycleEvent.ON_STOP);
                    tracker.stopSent = true;
                    return;
                }
                return;
            case 16:
                SideSheetSettleHelper settleHelper = (SideSheetSettleHelper) target;
                // posted is cleared first, so the flag is already false when requestSettle runs
                // again while the drag helper is still settling.
                settleHelper.posted = false;
                SideSheetBehavior sideSheetBehavior = settleHelper.sheet;
                DragHelper dragHelper = sideSheetBehavior.i;
                if (dragHelper != null && dragHelper.isSettling()) {
                    settleHelper.requestSettle(settleHelper.state);
                    return;
                } else {
                    if (sideSheetBehavior.h == 2) {
                        sideSheetBehavior.s(settleHelper.state);
                        return;
                    }
                    return;
                }
            case 17:
                View view = ((DetachableView) target).view;
                ViewParent parent = view.getParent();
                // A view whose parent is not a ViewGroup is left as it is.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                    return;
                }
                return;
            case 18:
                TextInputLayout textInputLayout = (TextInputLayout) target;
                textInputLayout.x_2.requestLayout();
                return;
            case 19:
                Toolbar toolbar = (Toolbar) target;
                // Items saved on the previous pass are removed by id before the providers rebuild.
                // The list saved at the end holds only the items present after the rebuild that
                // were not there before it.
                ArrayList providedItems = toolbar.d0;
                int itemCount = providedItems.size();
                while (i < itemCount) {
                    Object item = providedItems.get(i);
                    i++;
                    toolbar.n().removeItem(((MenuItem) item).getItemId());
                }
                toolbar.n();
                ArrayList oldItems = toolbar.l();
                MenuProviderRegistry providerRegistry = toolbar.c0;
                new ToolbarMenuInflater(toolbar.getContext());
                for (ProviderEntry entry : (CopyOnWriteArrayList<ProviderEntry>) providerRegistry.providers) {
                    entry.provider.rebuild();
                }
                ArrayList newItems = toolbar.l();
                newItems.removeAll(oldItems);
                toolbar.d0 = newItems;
                return;
            case 21:
                View focusView = (View) target;
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                focusView.getContext().getSystemService(InputMethodManager.class).showSoftInput(focusView, 1);
                return;
            default:
                // Every kind without a case ends here. The target must be a LiteState whose helper
                // accepts the queued work.
                LiteState liteState = (LiteState) target;
                ((DatabaseHelper) liteState.helper).enqueue(new BackendDispatcherLibraryPart(liteState, (byte) 11));
                return;
        }
    }
}
