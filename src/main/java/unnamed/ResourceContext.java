/*
 * Wraps the activity's AssetManager as an untyped delegate, tagged with the fixed kind 2.
 */
package unnamed;

import de.peldatec.c64.android.AndroidC64;

/**
 * The machine's resource context: kind 2 holds the activity's assets, from which the CPUs load
 * their ROMs. (The file's other roles, ads and media callbacks, are library code kept out of the
 * build in AdBridgeAdapterLibraryPart.java.)
 */
public class ResourceContext
{
  public final byte type;
  public Object delegate;
  
  public ResourceContext(AndroidC64 activity)
  {
    type = 2;
    // delegate is typed Object, so code that reads it must cast it back to AssetManager.
    delegate = activity.getAssets();
  }
}
