package unnamed;

import java.util.HashMap;

/**
 * The file list's comparators by their class (SortOrder.comparatorClass).
 */
public final class TypeHandlerMap extends HashMap {
}
