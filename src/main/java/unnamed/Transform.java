/*
 * Marker interface that names a raw java.util.function.Function without adding members.
 */
package unnamed;

import java.util.function.Function;

public interface Transform extends Function {
}
