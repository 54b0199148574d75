/*
 * Holds one global map from a class to its service object; registering and looking up go directly
 * through the public map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's services by class, e.g. the ControlsManager that handles touches of the C64 view.
 */
public final class ServiceRegistry {
    public static final ServiceRegistry registry = new ServiceRegistry();

    public final Map<Class, Object> services = new HashMap<>();
}
