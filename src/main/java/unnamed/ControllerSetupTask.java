/*
 * Applies a controller layout in one pass: it stores the layout in the manager, runs the image
 * tasks in order on the calling thread, then posts the filled control array to the controls view.
 */
package unnamed;

import de.peldatec.common.game.android.controls.GameControlsView;

/**
 * Sets up an on-screen controller: runs the tasks that build its control groups from the layout
 * and hands the groups to the controls view on its UI thread.
 */
public final class ControllerSetupTask implements Runnable {
    public final ControlsManager controlsManager;
    public final ControlGroup[] controlGroups;
    public final String[] layout;
    public final Runnable[] imageTasks;
    public final GameControlsView controlsView;

    public ControllerSetupTask(ControlsManager controlsManager, ControlGroup[] controlGroups, String[] layout, Runnable[] imageTasks, GameControlsView controlsView) {
        this.controlsManager = controlsManager;
        this.controlGroups = controlGroups;
        this.layout = layout;
        this.imageTasks = imageTasks;
        this.controlsView = controlsView;
    }

    @Override
    public final void run() {
        // Set first because loaders such as ControlGroupLoader read the manager's layout when they
        // run.
        this.controlsManager.layout = this.layout;
        for (final Runnable task : this.imageTasks) {
            task.run();
        }
        // Posted so setControls runs on the view's thread; slots that no task filled reach it as
        // null.
        this.controlsView.post(() -> this.controlsView.setControls(this.controlGroups));
    }
}
