package de.peldatec.c64.android;

/** TEMPORARY placeholder until the activity chain lands (replaced by the real AndroidC64). */
public class AndroidC64 extends android.app.Activity {
}
