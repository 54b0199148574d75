/*
 * Keeps child LifecycleNodes keyed by Integer tag and forwards its own start, stop, resume and
 * destroy calls to each one. addChild gives each child a ResultDeliverer and a ChildListener bound
 * to its tag. It registers the listener in the child's listener and observer lists, then attaches
 * the child using this node's scheduler and context. handler, scheduler and context must therefore
 * be set before addChild. onDestroy detaches and unregisters every child and empties the map.
 */
package unnamed;

import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;

public abstract class ChildLifecycleManager extends LifecycleNode {

  public Handler handler;

  /**
   * Maps each tag to its child, deliverer and listener. As a HashMap, it forwards to children in
   * no defined order.
   */
  public final HashMap children = new HashMap<>();

  @Override
  public final void onStart() {
    Iterator iterator = children.values().iterator();
    while (iterator.hasNext()) {
      ChildEntry childEntry = (ChildEntry) iterator.next();
      childEntry.child.start(childEntry.deliverer);
    }
  }

  @Override
  public final void onStop() {
    Iterator iterator = children.values().iterator();
    while (iterator.hasNext()) {
      ChildEntry childEntry = (ChildEntry) iterator.next();
      childEntry.child.stop(childEntry.deliverer);
    }
  }

  @Override
  public void onDestroy() {
    Iterator iterator = children.values().iterator();
    while (iterator.hasNext()) {
      ChildEntry childEntry = (ChildEntry) iterator.next();
      LifecycleNode childNode = childEntry.child;
      childNode.detach(childEntry.deliverer);
      ChildListener listener = childEntry.listener;
      childNode.removeListener(listener);
      childNode.removeObserver(listener);
    }
    // Cleared only after the loop ends. Removing entries while iterating would throw
    // ConcurrentModificationException.
    children.clear();
  }

  @Override
  public void onResume() {
    Iterator iterator = children.values().iterator();
    while (iterator.hasNext()) {
      ChildEntry childEntry = (ChildEntry) iterator.next();
      childEntry.child.onResume();
    }
  }

  public final void addChild(Integer tag, LifecycleNode childNode) {
    // The check is passed false when the tag is already in use, before anything is registered.
    StyledAttrs.check(!children.containsKey(tag));
    ResultDeliverer deliverer = new ResultDeliverer(this, tag);
    ChildListener listener = new ChildListener(this, tag);
    children.put(tag, new ChildEntry(childNode, deliverer, listener));
    Handler handler = this.handler;
    // These getClass() calls are null checks: a null handler, scheduler or context throws
    // NullPointerException before the child is attached.
    handler.getClass();
    childNode.listeners.entries.add(new HandlerRef(handler, listener));
    handler = this.handler;
    handler.getClass();
    childNode.observers.entries.add(new ProgressAdapter(listener));
    Scheduler scheduler = this.scheduler;
    scheduler.getClass();
    ChildContext childContext = this.context;
    childContext.getClass();
    childNode.attach(deliverer, scheduler, childContext);
    // When pendingChildren is empty, the newly attached child is stopped right away through its
    // deliverer.
    if (pendingChildren.isEmpty()) {
      childNode.stop(deliverer);
    }
  }

  public abstract void attachChild(Integer tag, LifecycleNode child, Timeline timeline);

  public void onChildRemoved(Integer tag) {
    // no-op
  }

  public void onChildProgress(Integer tag, long progress) {
    // no-op
  }

  public abstract ChildState transformChildState(Integer tag, ChildState state);
}
