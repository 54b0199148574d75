/*
 * Measures the Android view behind a constraint-layout widget and writes the result into a
 * WidgetMeasure. The caller sets the padding and parent spec fields first. measureChild then
 * builds a spec for each axis from the widget's behavior and reuses the last measurement if it
 * still fits. Otherwise it measures the view, clamps the size to the min and max bounds, applies
 * the dimension ratio and remeasures exactly if the size changed. Last, it flags whether the
 * solver needs another pass.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;
import androidx.constraintlayout.widget.VirtualLayout;

public final class ConstraintMeasurer {
    public final ConstraintLayout container;
    public final ConstraintLayout layout;
    /**
     * measureChild uses paddingTop plus paddingBottom as the vertical padding and paddingWidth as
     * the horizontal padding; paddingHeight is not read here.
     */
    public int paddingTop;
    public int paddingBottom;
    public int paddingWidth;
    public int paddingHeight;
    /**
     * The parent's specs, passed to getChildMeasureSpec; the constructor leaves them 0 until they
     * are assigned.
     */
    public int layoutWidthSpec;
    public int layoutHeightSpec;

    public ConstraintMeasurer(ConstraintLayout container, ConstraintLayout layout) {
        this.container = container;
        this.layout = layout;
    }

    /**
     * Identical specs match. Otherwise the new spec matches only if it is EXACTLY, the old one was
     * AT_MOST or UNSPECIFIED, and the old one already gave that size. For example, last AT_MOST
     * 500 with measured 300 matches EXACTLY 300 but not EXACTLY 320.
     */
    public static boolean isMeasureSpecCompatible(int lastSpec, int spec, int measuredSize) {
        if (lastSpec == spec) {
            return true;
        } else {
            int lastMode = View.MeasureSpec.getMode(lastSpec);
            int specMode = View.MeasureSpec.getMode(spec);
            int specSize = View.MeasureSpec.getSize(spec);
            if (specMode == View.MeasureSpec.EXACTLY
                    && (lastMode == View.MeasureSpec.AT_MOST || lastMode == View.MeasureSpec.UNSPECIFIED)
                    && measuredSize == specSize) {
                return true;
            }
            return false;
        }
    }

    /**
     * Reads the requested behaviors and dimensions from measure, writes back the measured size,
     * baseline and solver flag, and records on the widget the specs it used.
     */
    public final void measureChild(LayoutWidget child, WidgetMeasure measure) {
        if (child == null) {
            return;
        }
        WidgetAnchor rightAnchor = child.rightAnchor;
        WidgetAnchor leftAnchor = child.leftAnchor;
        // A gone widget is reported as zero size unless it sits in a placeholder.
        if (child.visibility == View.GONE && !child.inPlaceholder) {
            measure.measuredWidth = 0;
            measure.measuredHeight = 0;
            measure.measuredBaseline = 0;
            return;
        }
        // A widget without a parent returns here without writing anything, so measure keeps its
        // old values.
        if (child.parent == null) {
            return;
        }
        int horizontalBehavior = measure.horizontalBehavior;
        int verticalBehavior = measure.verticalBehavior;
        int horizontalDimension = measure.horizontalDimension;
        int verticalDimension = measure.verticalDimension;
        int heightPadding = this.paddingTop + this.paddingBottom;
        int widthPadding = this.paddingWidth;
        View view = child.companionView;

        int horizontalSpec;
        // Ordinal 0 gives an exact spec of the stored dimension. Ordinals 1 and 2 ask for
        // WRAP_CONTENT, and 3 asks for MATCH_PARENT less margins. Unknown ordinals leave spec 0.
        switch (MethodCodes.ordinal(horizontalBehavior)) {
            case 0:
                horizontalSpec = View.MeasureSpec.makeMeasureSpec(horizontalDimension, View.MeasureSpec.EXACTLY);
                break;
            case 1:
                horizontalSpec = ViewGroup.getChildMeasureSpec(this.layoutWidthSpec, widthPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            // Starts from a wrap-content spec. Under strategy 1 or 2 it switches to an exact spec
            // of the widget's current width when any of these holds: strategy is 2, the default
            // width mode is not 1, the view's measured height already equals the widget height,
            // the view is a Placeholder, or the widget is resolved horizontally.
            case 2: {
                horizontalSpec = ViewGroup.getChildMeasureSpec(this.layoutWidthSpec, widthPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
                boolean shouldDoWrap = child.matchConstraintDefaultWidth == 1;
                if (measure.measureStrategy == 1 || measure.measureStrategy == 2) {
                    boolean isSameMeasure = view.getMeasuredHeight() == child.getHeight();
                    if (measure.measureStrategy == 2 || !shouldDoWrap || shouldDoWrap && isSameMeasure
                            || view instanceof Placeholder || child.isResolvedHorizontally()) {
                        horizontalSpec = View.MeasureSpec.makeMeasureSpec(child.getWidth(), View.MeasureSpec.EXACTLY);
                    }
                }
                break;
            }
            // Anchor margins count as extra padding, so a parent width of EXACTLY 400 with padding
            // 20 and margins 8 and 12 gives EXACTLY 360.
            case 3: {
                int horizontalMargins = leftAnchor != null ? leftAnchor.margin : 0;
                if (rightAnchor != null) {
                    horizontalMargins += rightAnchor.margin;
                }
                horizontalSpec = ViewGroup.getChildMeasureSpec(this.layoutWidthSpec, widthPadding + horizontalMargins, ViewGroup.LayoutParams.MATCH_PARENT);
                break;
            }
            default:
                horizontalSpec = 0;
                break;
        }

        int verticalSpec;
        switch (MethodCodes.ordinal(verticalBehavior)) {
            case 0:
                verticalSpec = View.MeasureSpec.makeMeasureSpec(verticalDimension, View.MeasureSpec.EXACTLY);
                break;
            case 1:
                verticalSpec = ViewGroup.getChildMeasureSpec(this.layoutHeightSpec, heightPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            // Mirrors horizontal case 2 with the axes swapped.
            case 2: {
                verticalSpec = ViewGroup.getChildMeasureSpec(this.layoutHeightSpec, heightPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
                boolean shouldDoWrap = child.matchConstraintDefaultHeight == 1;
                if (measure.measureStrategy == 1 || measure.measureStrategy == 2) {
                    boolean isSameMeasure = view.getMeasuredWidth() == child.getWidth();
                    if (measure.measureStrategy == 2 || !shouldDoWrap || shouldDoWrap && isSameMeasure
                            || view instanceof Placeholder || child.isResolvedVertically()) {
                        verticalSpec = View.MeasureSpec.makeMeasureSpec(child.getHeight(), View.MeasureSpec.EXACTLY);
                    }
                }
                break;
            }
            // Adds the top and bottom margins to the vertical padding, gated on the left and right
            // anchors being present.
            case 3: {
                int verticalMargins = leftAnchor != null ? child.topAnchor.margin : 0;
                if (rightAnchor != null) {
                    verticalMargins += child.bottomAnchor.margin;
                }
                verticalSpec = ViewGroup.getChildMeasureSpec(this.layoutHeightSpec, heightPadding + verticalMargins, ViewGroup.LayoutParams.MATCH_PARENT);
                break;
            }
            default:
                verticalSpec = 0;
                break;
        }

        LayoutWidget parent = child.parent;
        // Reuse the previous measurement when the view already has the size the specs ask for
        if (parent != null && FileUtils2.hasFlag(this.container.B, 256)
                && view.getMeasuredWidth() == child.getWidth()
                && view.getMeasuredWidth() < parent.getWidth()
                && view.getMeasuredHeight() == child.getHeight()
                && view.getMeasuredHeight() < parent.getHeight()
                && view.getBaseline() == child.baselineDistance && !child.isMeasureRequested()
                && isMeasureSpecCompatible(child.lastHorizontalMeasureSpec, horizontalSpec, child.getWidth())
                && isMeasureSpecCompatible(child.lastVerticalMeasureSpec, verticalSpec, child.getHeight())) {
            measure.measuredWidth = child.getWidth();
            measure.measuredHeight = child.getHeight();
            measure.measuredBaseline = child.baselineDistance;
            return;
        }

        // These test the raw behavior values, not the MethodCodes.ordinal results; a ratio applies
        // only on a side with behavior 3 and a positive dimensionRatio.
        boolean horizontalMatchConstraints = horizontalBehavior == 3;
        boolean verticalMatchConstraints = verticalBehavior == 3;
        boolean verticalFixedOrMatchParent = verticalBehavior == 4 || verticalBehavior == 1;
        boolean horizontalFixedOrMatchParent = horizontalBehavior == 4 || horizontalBehavior == 1;
        boolean horizontalUseRatio = horizontalMatchConstraints && child.dimensionRatio > 0.0F;
        boolean verticalUseRatio = verticalMatchConstraints && child.dimensionRatio > 0.0F;
        if (view != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            int baseline;
            int height;
            int width;
            // When neither strategy 1 nor 2 is set and both sides are behavior 3 with default mode
            // 0, the view is not measured and zero size is reported. Since baseline 0 is not -1,
            // hasBaseline ends up true.
            if (measure.measureStrategy != 1 && measure.measureStrategy != 2 && horizontalMatchConstraints
                    && child.matchConstraintDefaultWidth == 0 && verticalMatchConstraints
                    && child.matchConstraintDefaultHeight == 0) {
                baseline = 0;
                height = 0;
                width = 0;
            } else {
                // A VirtualLayout paired with a VirtualWidgetGroup is measured through q with the
                // widget; any other view gets a plain measure call.
                if (view instanceof VirtualLayout && child instanceof VirtualWidgetGroup) {
                    ((VirtualLayout) view).q((VirtualWidgetGroup) child, horizontalSpec, verticalSpec);
                } else {
                    view.measure(horizontalSpec, verticalSpec);
                }
                child.lastHorizontalMeasureSpec = horizontalSpec;
                child.lastVerticalMeasureSpec = verticalSpec;
                child.needsMeasure = false;
                int measuredWidth = view.getMeasuredWidth();
                int measuredHeight = view.getMeasuredHeight();
                baseline = view.getBaseline();
                // Bounds apply only when positive, and max comes after min, so it wins: minWidth
                // 100, maxWidth 80 and measured 50 give 100, then 80.
                if (child.minWidth > 0) {
                    width = Math.max(child.minWidth, measuredWidth);
                } else {
                    width = measuredWidth;
                }
                if (child.maxWidth > 0) {
                    width = Math.min(child.maxWidth, width);
                }
                if (child.minHeight > 0) {
                    height = Math.max(child.minHeight, measuredHeight);
                } else {
                    height = measuredHeight;
                }
                if (child.maxHeight > 0) {
                    height = Math.min(child.maxHeight, height);
                }
                // Unless flag 1 is set, a ratio side is rounded from the other side: height 200
                // with ratio 1.5 gives width 300, and width 300 gives height 200.
                if (!FileUtils2.hasFlag(this.container.B, 1)) {
                    if (horizontalUseRatio && verticalFixedOrMatchParent) {
                        width = (int) (height * child.dimensionRatio + 0.5F);
                    } else if (verticalUseRatio && horizontalFixedOrMatchParent) {
                        height = (int) (width / child.dimensionRatio + 0.5F);
                    }
                }
                // Only the changed sides get EXACTLY specs, and the final size is read back from
                // the view, so the view's answer overrides the computed one.
                if (measuredWidth != width || measuredHeight != height) {
                    if (measuredWidth != width) {
                        horizontalSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                    }
                    if (measuredHeight != height) {
                        verticalSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                    }
                    view.measure(horizontalSpec, verticalSpec);
                    child.lastHorizontalMeasureSpec = horizontalSpec;
                    child.lastVerticalMeasureSpec = verticalSpec;
                    child.needsMeasure = false;
                    width = view.getMeasuredWidth();
                    height = view.getMeasuredHeight();
                    baseline = view.getBaseline();
                }
            }
            boolean hasBaseline = baseline != -1;
            // The solver needs another pass when the size differs from the dimensions asked for,
            // or when a reported baseline differs from the stored one.
            measure.measuredNeedsSolverPass = width != measure.horizontalDimension || height != measure.verticalDimension;
            // c0 marks a baseline as present even when the view reports -1.
            if (layoutParams.c0) {
                hasBaseline = true;
            }
            if (hasBaseline && baseline != -1 && child.baselineDistance != baseline) {
                measure.measuredNeedsSolverPass = true;
            }
            measure.measuredWidth = width;
            measure.measuredHeight = height;
            measure.measuredHasBaseline = hasBaseline;
            measure.measuredBaseline = baseline;
        }
    }
}
