/*
 * Routes touch events, view requests, prerendering and config loading to the collaborators passed
 * to the constructor. Settings decide once, at construction, whether executor wraps
 * executorService in a SequentialExecutor. handleTouchEvent and createViewByName follow that
 * choice, while requestView and prerender always submit to executorService itself. Errors are
 * passed to errorReporter as numeric codes. loadConfig builds a fixed chain of future stages on
 * DirectExecutor.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public final class SessionManager implements SessionContract {

  public final SessionSource sessionProvider;
  public final ConfigStore configStore;
  public final ViewFactory viewFactory;
  public final ErrorReporter errorReporter;
  public final ExecutorService executorService;
  public final Executor executor;
  public final boolean wrapExecutor;

  public SessionManager(SessionSource sessionProvider, ConfigStore configStore, ViewFactory viewFactory, ErrorReporter errorReporter, ExecutorService executorService, Settings settings) {
    this.sessionProvider = sessionProvider;
    this.configStore = configStore;
    this.viewFactory = viewFactory;
    this.errorReporter = errorReporter;
    this.executorService = executorService;
    this.wrapExecutor = settings.isSequentialExecutionEnabled();
    // executor is a SequentialExecutor over executorService when the flag is on, and the service
    // object itself otherwise.
    this.executor = wrapExecutor ? new SequentialExecutor(executorService) : executorService;
  }

  /**
   * Holds a fixed initial string; this class only reads it, through getSessionId.
   */
  public final AtomicReference sessionId = new AtomicReference("2.960507516.-1");

  @Override
  public String getSessionId() {
    return (String) sessionId.get();
  }

  @Override
  public void handleTouchEvent(MotionEvent motionEvent) {
    // The provider is looked up per event. A missing provider is reported with code 15004 before
    // the null-event check, so it is reported even when the event is null.
    AdIdProvider adIdProvider = sessionProvider.getCurrent();
    if (adIdProvider == null) {
      errorReporter.reportError(15004);
      return;
    }

    if (motionEvent == null) {
      return;
    }

    // MotionEvent.obtain copies the event because the task runs later, after the caller may have
    // recycled the original.
    if (wrapExecutor) {
      MotionEvent motionEventClone = MotionEvent.obtain(motionEvent);
      FetchCallback task = new FetchCallback(this, adIdProvider, motionEventClone, (byte)15);
      executor.execute(task);
      return;
    }

    // Without the wrapper, processing runs on the calling thread, and a TouchProcessingException
    // is reported with code 15005 instead of being thrown.
    try {
      adIdProvider.processTouch(motionEvent);
    } catch (TouchProcessingException exception) {
      errorReporter.reportException(15005, exception);
    }
  }

  @Override
  public PendingResult requestView(Context context, View view) {
    // Goes to executorService directly and bypasses the optional wrapper, unlike createViewByName.
    return Futures.submit(new ContextViewTask(this, context, view, (byte)10), executorService);
  }

  @Override
  public ChainedFuture loadConfig() {
    // The catching stage sits right after fetch, so ON_FAILURE handles only failures from fetch,
    // of any Throwable type. Failures in the later stages reach the returned future.
    ChainedFuture future = ChainedFuture.from(configStore.fetch());
    SessionFunctions errorHandler = SessionFunctions.ON_FAILURE;
    DirectExecutor directExecutor = DirectExecutor.INSTANCE;
    ChainedFuture caught = Futures.catching(future, Throwable.class, errorHandler, directExecutor);
    SessionTransform transform = new SessionTransform(this, (byte)0);
    ChainedFuture transformed = Futures.transform(caught, transform, directExecutor);
    SessionAsyncTransform buildAdRequest = new SessionAsyncTransform(this, (byte)15);
    ChainedFuture adRequest = Futures.transformAsync(transformed, buildAdRequest, directExecutor);
    // The order is transform tag 0, then the async stage, then transform tag 1, then ON_RESULT;
    // each stage receives the output of the one before it.
    transform = new SessionTransform(this, (byte)1);
    transformed = Futures.transform(adRequest, transform, directExecutor);
    SessionFunctions resultHandler = SessionFunctions.ON_RESULT;
    return Futures.transform(transformed, resultHandler, directExecutor);
  }

  @Override
  public int getType() {
    return 3;
  }

  @Override
  public PendingResult createViewByName(Context context, String name, View view) {
    // Uses executor, so the task goes through the wrapper when sequential execution is enabled.
    return Futures.submit(new ContextStringViewTask(this, context, name, view, (byte)3), executor);
  }

  @Override
  public PendingResult prerender(Context context) {
    // Submitted to executorService directly, like requestView.
    return Futures.submit(new TaggedCallable(this, context, (byte)14), executorService);
  }
}
