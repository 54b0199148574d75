/*
 * Plain mutable holder of request fields with no logic of its own. Each field starts as null or
 * false until assigned.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;

public final class RequestParams {
    public String title;
    public ArrayList items;
    public String description;
    public AssetRef asset;
    public String caption;
    public String label;
    /**
     * The amount is a boxed Double, so it can stay null when unset.
     */
    public Double amount;
    public String note;
    public String tag;
    public ValueHolder holder;
    public Object payload;
    public Bundle extras;
    public boolean primaryFlag;
    public boolean secondaryFlag;
}
