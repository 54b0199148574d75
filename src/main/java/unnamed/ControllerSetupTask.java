package unnamed;

import de.peldatec.common.game.android.controls.GameControlsView;

import java.util.Arrays;

/**
 * Sets up an on-screen controller: runs the tasks that build its control groups and hands the
 * groups to the controls view.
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
        for (final Runnable task : this.imageTasks) {
            task.run();
        }
        synchronized (this.controlsView) {
            this.controlsView.removeControls();
            this.controlsView.controlGroups.addAll(Arrays.asList(this.controlGroups));
        }
    }
}
