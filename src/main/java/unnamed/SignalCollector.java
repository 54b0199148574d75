package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Collects device, view and touch signals. signalSession is only read or replaced while holding
 * lock.
 */
public final class SignalCollector implements SessionContract {

  public final ClientProvider clientProvider;

  public final ViewFactory viewFactory;

  public final SignalConfig config;

  public final String version;

  public final long timeoutMillis;

  public final long fetchTimeoutMillis;

  public final boolean debugEnabled;

  public final boolean collectInBackground;

  public final boolean useBackgroundExecutor;

  public final ErrorReporter logger;

  public final Object lock = new Object();

  public final ExecutorService executor;

  public final SignalStore signalStore;

  public final Executor asyncExecutor;

  public SignalSession signalSession;

  public SignalCollector(
      SignalConfig config,
      ViewFactory viewFactory,
      ClientProvider clientProvider,
      SignalStore signalStore,
      ErrorReporter logger,
      Settings settings,
      ExecutorService executor) {
    this.config = config;
    this.viewFactory = viewFactory;
    this.clientProvider = clientProvider;
    this.executor = executor;
    this.signalStore = signalStore;
    this.logger = logger;
    this.version = settings.getVersion();
    this.timeoutMillis = settings.getTimeoutMillis();
    this.fetchTimeoutMillis = settings.getFetchTimeoutMillis();
    this.debugEnabled = settings.isDebugEnabled();
    this.collectInBackground = settings.isCollectInBackground();
    this.useBackgroundExecutor = settings.isUseBackgroundExecutor();
    // With the background executor enabled, async work goes through a wrapper around the same
    // executor.
    asyncExecutor =
        useBackgroundExecutor
            ? new ExecutorWrapper(executor)
            : executor;
  }

  /**
   * Returns the version of the current signal session.
   *
   * @return A String of the version number.
   */
  @Override
  public final String getVersion() {
    synchronized (lock) {
      // Before a session exists, this fixed fallback version is returned.
      if (signalSession == null) {
        return "3.960507516.-1";
      }
      return (String) signalSession.version;
    }
  }

  /**
   * Records the given {@link MotionEvent}, on the background executor when it is enabled.
   *
   * @param event a {@link MotionEvent}.
   */
  @Override
  public final void recordTouchEvent(MotionEvent event) {
    // The event is copied so that it stays valid while the task runs.
    if (useBackgroundExecutor) {
      // A null event is passed on as null rather than copied.
      MotionEvent eventCopy = event != null ? MotionEvent.obtain(event) : null;
      Runnable recordTask = new TouchEventTask(this, eventCopy, (byte) 24);
      asyncExecutor.execute(recordTask);
    } else {
      dispatchTouchEvent(event);
    }
  }

  /**
   * Collects signals for the given view on the executor.
   *
   * @param context The Android application context.
   * @param view An Android view.
   */
  @Override
  public final FutureHolder collectSignalsFromView(Context context, View view) {
    // View signals use executor directly, while hinted collection goes through asyncExecutor.
    return Futures.submit(new ViewSignalTask(this, context, view, (byte) 11), executor);
  }

  @Override
  public final SignalFuture initSignals() {
    // Callbacks run on whichever thread completes the future.
    Executor monitorExecutor = DirectExecutor.INSTANCE;

    if (collectInBackground) {
      return Futures.transform(
          clientProvider.getAsync(), new ByteArrayCallback(this, (byte) 1), monitorExecutor);
    }
    SignalFuture clientFuture = SignalFuture.of(clientProvider.get());
    // Failures of the synchronous client are first mapped by ThrowableMapper, then handled by
    // fallback 0. Anything still failing goes to fallback 1.
    return Futures.catchingAsync(
        Futures.transformAsync(
            Futures.catching(
                clientFuture,
                Throwable.class,
                ThrowableMapper.INSTANCE,
                executor),
            new ResultFallbackFunction(this, (byte) 0),
            executor),
        Throwable.class,
        new ResultFallbackFunction(this, (byte) 1),
        monitorExecutor);
  }

  @Override
  public final int getSignalType() {
    return 4;
  }

  /**
   * Collects signals for an input text.
   *
   * @param context Context, used to get access to the application's context.
   * @param text input plain text to be used as input for signal collection.
   * @param view the view which is currently being used and contains the input text.
   */
  @Override
  public final FutureHolder collectSignalsWithHint(Context context, String text, View view) {
    return Futures.submit(new HintedSignalTask(this, context, text, view, (byte) 4), asyncExecutor);
  }

  /**
   * Collects signals about the device on the executor.
   *
   * @param context Context, used to get access to the application's context.
   */
  @Override
  public final FutureHolder collectSignals(Context context) {
    return Futures.submit(new TaggedCallable(this, context, (byte) 15), executor);
  }

  public final void populateSignals(HashMap signals) {
    signals.put("v", version);

    // Both "gs" and "ai" futures are optional.
    GameStateFuture gsFuture = (GameStateFuture) signals.get("gs");
    GameStateFuture adInfoFuture = (GameStateFuture) signals.get("ai");

    // "E" means no token yet. It is what gets written if both sources fail, and it triggers the
    // "ai" fallback.
    String intToken = "E";
    String attToken = null;
    Long attTimestamp = null;
    String attKid = null;
    long gameVersion = -1;

    TimeUnit unit = TimeUnit.MILLISECONDS;
    if (gsFuture != null) {
      ErrorTracker errorTracker = logger.track(20107);
      try {
        errorTracker.start();
        // Waits at most fetchTimeoutMillis. On timeout only an event is logged, and the defaults
        // stay.
        AdInfoResponse response = (AdInfoResponse) gsFuture.get(fetchTimeoutMillis, unit);
        if (response != null) {
          if (response.isSuccessful()) {
            AdInfoBody adInfoBody = response.getBody();
            if (adInfoBody.hasText()) {
              EncodedText text = adInfoBody.getText();
              // Empty text yields "" without conversion.
              attToken = text.size() == 0 ? "" : text.toLatin1String();
            }
            if (adInfoBody.hasTimestamp()) {
              attTimestamp = adInfoBody.getTimestamp();
            }
            if (adInfoBody.hasKid()) {
              attKid = adInfoBody.getKid();
            }
          }
          // The status string replaces "E" only when it is longer than one character.
          if (response.getStatusString().length() > 1) {
            intToken = response.getStatusString();
          }
          if (response.hasGameVersion()) {
            gameVersion = response.getGameVersion();
          }
        } else {
          intToken = "E";
        }
      } catch (InterruptedException e) {
        // Restores the interrupt flag; values gathered so far are still written.
        Thread.currentThread().interrupt();
      } catch (TimeoutException e) {
        logger.logEvent(20111);
      } catch (ExecutionException e) {
        Throwable cause = e.getCause();
        // Records the underlying cause when there is one, not the wrapper.
        errorTracker.recordError(cause != null ? cause : e);
      } catch (ClassCastException e) {
        errorTracker.recordError(e);
      } finally {
        errorTracker.finish();
      }
    }
    // The "ai" future is consulted only when "gs" produced no token.
    if (intToken.equals("E") && adInfoFuture != null) {
      ErrorTracker errorTracker = logger.track(20108);
      try {
        errorTracker.start();
        String token = (String) adInfoFuture.get(timeoutMillis, unit);
        // Only a token that TextUtilsCompat.isEmpty does not report as empty replaces "E".
        if (true != TextUtilsCompat.isEmpty(token)) {
          intToken = token;
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      } catch (TimeoutException e) {
        logger.logEvent(20112);
      } catch (ExecutionException e) {
        Throwable cause = e.getCause();
        errorTracker.recordError(cause != null ? cause : e);
      } catch (ClassCastException e) {
        errorTracker.recordError(e);
      } finally {
        errorTracker.finish();
      }
    }
    // "int" and "gv" are always written, with "gv" set to -1 when unknown. The att keys are
    // written only when found.
    signals.put("int", intToken);
    if (attToken != null) {
      signals.put("att", attToken);
    }
    if (attTimestamp != null) {
      signals.put("attts", attTimestamp);
    }
    if (attKid != null) {
      signals.put("attkid", attKid);
    }
    signals.put("gv", gameVersion);
  }

  /**
   * Passes the given {@link MotionEvent} to the current signal session.
   *
   * @param event a {@link MotionEvent}.
   */
  public final void dispatchTouchEvent(MotionEvent event) {
    try {
      // Held so that initSession cannot replace the session mid-call.
      synchronized (lock) {
        if (signalSession != null) {
          HashMap eventSignals = new HashMap<>();
          eventSignals.put("evt", event);
          ((Token) signalSession.token)
              .call(signalSession.eventTarget, Optional.of(eventSignals));
        } else {
          // With no session, the event is dropped and only logged.
          logger.logEvent(20105);
        }
      }
    } catch (InvalidSignalException | SignalDataException e) {
      // Only these two exceptions are absorbed; any other propagates to the caller.
      logger.logException(20104, e);
    }
  }

  /**
   * Creates the signal session.
   *
   * @param builder Signal session builder.
   * @param salt Salt.
   * @param autoinit Passed on to the session.
   */
  public final void initSession(
      Token builder,
      byte[] salt,
      boolean autoinit) {
    ErrorTracker errorTracker = this.logger.track(20102);
    try {
      errorTracker.start();
      synchronized (lock) {
        // Created under lock, so readers see either no session or a complete one.
        signalSession = SignalSession.create(builder, salt, autoinit);
      }
    } catch (InvalidSignalException | SignalDataException e) {
      errorTracker.recordError(e);
      // Session errors are wrapped in SignalInitException; other throwables are recorded and
      // rethrown unchanged.
      throw new SignalInitException("r: 2", e);
    } catch (Throwable e) {
      errorTracker.recordError(e);
      throw e;
    } finally {
      errorTracker.finish();
    }
  }

  /**
   * Gets the encoded string of the input signals.
   *
   * @param signals A HashMap of the signals to collect.
   * @return A string of the encoded signals.
   */
  public final String getEncodedSignals(HashMap signals)
      throws SignalDataException, InvalidSignalException {
    ErrorTracker errorTracker = this.logger.track(20110);
    try {
      errorTracker.start();
      String signalSet;
      synchronized (lock) {
        if (signalSession == null) {
          this.logger.logEvent(20109);
          // Without a session the result is an empty string rather than an exception.
          signalSet = "";
        } else {
          byte[] signalMap = (byte[]) ((Token) signalSession.token)
              .call(signalSession.signalTarget, Optional.of(signals));
          SignatureSource source = SignatureSource.DEFAULT;
          // A padded default source is swapped for an unpadded one with the same alphabet.
          if (source.padding != null) {
            source = new UnpaddedSignatureSource(source.alphabet, null);
          }
          signalSet = source.encode(signalMap.length, signalMap);
        }
      }
      return signalSet;
    } catch (Throwable e) {
      errorTracker.recordError(e);
      throw e;
    } finally {
      errorTracker.finish();
    }
  }
}
