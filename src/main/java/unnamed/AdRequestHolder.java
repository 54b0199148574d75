/*
 * Mutable holder exposing one public AdConfigWrapper field, null until assigned.
 */
package unnamed;

public final class AdRequestHolder {
    public AdConfigWrapper adConfig;
}
