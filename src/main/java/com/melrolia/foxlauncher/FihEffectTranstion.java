/*
 * Applies per-frame visual transforms to the pages of a paged view while it scrolls, with one
 * routine per transition effect. screenScrolledByEffect maps an effect to its routine. Each
 * routine walks every page, asks the paged view for that page's scroll progress at scrollX, and
 * turns that number into translation, scale, rotation, pivot, alpha or visibility on the page, and
 * for some effects on the icons inside it. Properties a routine sets stay on the views until
 * another routine or resetEffect overwrites them, and resetEffect runs every page and its children
 * through resetChild. The baseline scale and translation stored by setNormalScale and
 * setNormalTranslation are shared state: several routines multiply page scale by the stored X
 * scale, and resetChild restores CellLayout views to the stored values.
 */
package com.melrolia.foxlauncher;

import android.util.FloatMath;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridLayout;

import com.melrolia.foxlauncher.utility.LogTool;

/**
 * Holds the paged view whose pages it transforms and the launcher, and keeps the baseline scale
 * and translation used when effects scale pages and when they are reset.
 */
public class FihEffectTranstion {
    private final static String TAG = "FoxLauncher.FihEffectTranstion";
    /**
     * Source of the page count, the pages, each page's scroll progress, the fade-adjacent-screens
     * flag and the screen density read by the cube effects and resetChild.
     */
    private PagedView mPageView;
    /**
     * Read only by screenScrolledTablet, which asks the launcher's workspace for the horizontal
     * offset that goes with a given rotation.
     */
    private Launcher mLauncher;

    /**
     * Centre of the page screenScrolledGather is working on; rewritten for each page before its
     * children are moved, so it only holds the last page's centre between calls.
     */
    private int mCenterX;
    private int mCenterY;

    /**
     * Multiplied by the paged view's density for CubeIn only; CubeOut and resetChild use 1280
     * times density instead.
     */
    static private float CAMERA_DISTANCE = 3000;
    /**
     * Maximum angle in degrees for the tablet and rotate effects; screenScrolledRotate also uses
     * half of it to place its pivot.
     */
    private static final float TRANSITION_SCREEN_ROTATION = 35f;

    /**
     * Pages at or below this alpha are hidden during the Stack transition
     */
    private static final float ALPHA_THRESHOLD = 0.020833334f;
    // only for Stack transition
    private Workspace.ZInterpolator mZInterpolator = new Workspace.ZInterpolator(0.5f);
    // only for Stack transition
    private AccelerateInterpolator mAlphaInterpolator = new AccelerateInterpolator(0.9f);
    // Make the screen on the left fade away very fast, so there won't be a cross-alpha effect
    // when switching screen.
    private DecelerateInterpolator mLeftScreenAlphaInterpolator = new DecelerateInterpolator(4);
    /**
     * Only stores the two references; no page is touched until one of the screenScrolled methods
     * or resetEffect runs.
     */
    public FihEffectTranstion(Launcher launcher, PagedView pagedView) {
        mLauncher = launcher;
        mPageView = pagedView;
    }

    /**
     * The order of the constants matters to screenScrolledRandom, which indexes values() directly,
     * and Random is itself one of the choices.
     */
    public static enum TransitionEffect {
        Standard,
        RotateUp,
        RotateDown,
        CubeIn,
        CubeOut,
        Stack,
        Stretch,
        Bounce,
        Roll,
        WaveIn,
        WaveOut,
        Flip,
        FallDown,
        FloatUp,
        Random,
        PointIn,
        Cross,
        JagH,
        JagV,
        SinglePoint,
        BinaryStar,
        Chariot;

    }

    /**
     * Math.random returns a value in [0, 1), so multiplying by the 22 constants and truncating
     * gives an index from 0 to 21; for example 0.5 * 22 = 11 picks Flip. Random itself, at index
     * 14, can be returned, and the dispatcher then runs Standard.
     */
    public TransitionEffect screenScrolledRandom() {
        int count = TransitionEffect.values().length;
        return TransitionEffect.values()[(int)(Math.random() * count)];
    }

    /**
     * Maps each effect to its routine. Random falls through to Standard here, so a random pick has
     * to come from the caller, for example screenScrolledRandom. JagH and JagV pass mode 0 and 1,
     * BinaryStar runs screenScrolledGather and Chariot runs screenScrolledSnake.
     */
    public void screenScrolledByEffect(TransitionEffect transEffect, int screenScroll) {
        switch (transEffect) {
            case Standard:
            case Random:
                screenScrolledStandard(screenScroll);
                break;
            case RotateUp:
                screenScrolledRotate(screenScroll, true);
                break;
            case RotateDown:
                screenScrolledRotate(screenScroll, false);
                break;
            case CubeIn:
                screenScrolledCube(screenScroll, true);
                break;
            case CubeOut:
                screenScrolledCube(screenScroll, false);
                break;
            case Stack:
                screenScrolledStack(screenScroll);
                break;
            case Stretch:
                screenScrolledStretch(screenScroll);
                break;
            case Bounce:
                screenScrolledBounce(screenScroll);
                break;
            case Roll:
                screenScrolledRoll(screenScroll);
                break;
            case WaveIn:
                screenScrolledWaveIn(screenScroll);
                break;
            case WaveOut:
                screenScrolledWaveOut(screenScroll);
                break;
            case Flip:
                screenScrolledFlip(screenScroll);
                break;
            case FallDown:
                screenScrolledFallDown(screenScroll);
                break;
            case FloatUp:
                screenScrolledFloatUp(screenScroll);
                break;
            case PointIn:
                screenScrolledPointIn(screenScroll);
                break;
            case Cross:
                screenScrolledCross(screenScroll);
                break;
            case JagH:
                screenScrolledJag(screenScroll, 0);
                break;
            case JagV:
                screenScrolledJag(screenScroll, 1);
                break;
            case SinglePoint:
                screenScrolledSinglePointIn(screenScroll);
                break;
            case BinaryStar:
                screenScrolledGather(screenScroll);
                break;
            case Chariot:
                screenScrolledSnake(screenScroll);
                break;
            // Every constant has its own case above, so this branch is not reached for a non-null
            // effect; a null effect throws from the switch before any page is touched.
            default:
                break;
        }
    }

    /**
     * Changes only alpha, and only when the paged view fades adjacent screens; translation, scale
     * or rotation left by another effect are not cleared here.
     */
    public void screenScrolledStandard(int scrollX) {

        // getPageAt can yield null, and null pages are skipped in every routine of this class.
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                // Signed distance of this page from the scrolled position as computed by the paged
                // view; the routines use its sign to pick a side and its magnitude to size the
                // effect.
                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);

                float alpha = 1.0f;
                if (mPageView.mFadeInAdjacentScreens) {
                    // A page half a screen away, progress 0.5 or -0.5, gets alpha 0.5; at progress
                    // 0 it is fully opaque.
                    alpha = 1 - Math.abs(scrollProgress);
                    view.setAlpha(alpha);
                }
            }
        }

    }

    /**
     * Turns each page about its vertical axis by up to 35 degrees and shifts it by the offset the
     * workspace computes for that angle and the page size, with the same optional fading as the
     * standard effect.
     */
    public void screenScrolledTablet(int scrollX) {

        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);

                // Progress -0.5 gives -17.5 degrees, progress 1 gives the full 35.
                float rotation = TRANSITION_SCREEN_ROTATION * scrollProgress;
                float translationX = mLauncher.getWorkspace().getOffsetXForRotation(rotation,
                        view.getWidth(), view.getHeight());
                view.setTranslationX(translationX);

                view.setRotationY(rotation);

                float alpha = 1.0f;
                if (mPageView.mFadeInAdjacentScreens) {
                    alpha = 1 - Math.abs(scrollProgress);
                    view.setAlpha(alpha);
                }
            }
        }

    }

    /*
     * impl zoom effect
     */
    public void screenScrolledZoom(int scrollX, boolean isZoomOut) {
        // Only holds the last horizontal shift; it is not read after the loop.
        float layoutWidth = 0;

        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);
                // Zoom-out shrinks a page by up to 20% and zoom-in grows it by up to 10%; progress
                // 0.5 in zoom-out gives 1 - 0.1 = 0.9. The result is multiplied by the stored X
                // baseline and applied to both axes.
                float zoomScale = 1.0f + (isZoomOut ? -0.2f : 0.1f) * Math.abs(scrollProgress);
                zoomScale *= mNormalScaleX;

                // Only the enlarging (non zoom-out) case shifts the page against the scroll
                if (!isZoomOut) {
                    // Moves the page a tenth of its width against the progress sign: width 1000
                    // and progress 0.5 give -50.
                    layoutWidth = view.getMeasuredWidth() * (0.1f) * -scrollProgress;
                    view.setTranslationX(layoutWidth);
                }

                float scaleX = zoomScale;
                view.setScaleX(scaleX);

                float scaleY = zoomScale;
                view.setScaleY(scaleY);

                float alpha = 1.0f;
                if (mPageView.mFadeInAdjacentScreens) {
                    alpha = 1 - Math.abs(scrollProgress);
                    view.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * Swings pages around a pivot far above (rotate up) or below (rotate down) the page, so
     * neighbours travel on an arc, with optional fading.
     */
    public void screenScrolledRotate(int scrollX, boolean isRotateUp) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {
                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);
                // Progress 0.5 gives 17.5 degrees for rotate up and -17.5 for rotate down.
                float rotation = TRANSITION_SCREEN_ROTATION * (isRotateUp ? 1f : -1f) * scrollProgress;
                // A page at progress 1 is shifted one full measured width; width 1000 at progress
                // 0.5 shifts 500.
                float translationX = view.getMeasuredWidth() * scrollProgress;

                float halfWidth = view.getMeasuredWidth() * 0.5f;
                float halfAngle = TRANSITION_SCREEN_ROTATION * 0.5f;
                // Distance from the pivot to the near edge so that the page's half width subtends
                // half the rotation angle: width 1000 gives 500 / tan(17.5 degrees), about 1586
                // pixels.
                float lengthFromTopEdgeOfScreen = halfWidth / (float)Math.tan((float)Math
                        .toRadians(halfAngle));
                view.setPivotX(view.getMeasuredWidth() * 0.5f);
                if (isRotateUp) {
                    // A negative pivot Y places the pivot above the top edge; the other branch
                    // places it the same distance below the bottom edge.
                    view.setPivotY(-lengthFromTopEdgeOfScreen);
                } else {
                    view.setPivotY(view.getMeasuredHeight()
                            + lengthFromTopEdgeOfScreen);
                }
                view.setRotation(rotation);
                view.setTranslationX(translationX);
                float alpha = 1.0f;

                if (mPageView.mFadeInAdjacentScreens) {
                    alpha = 1 - Math.abs(scrollProgress);
                    view.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * CubeIn turns pages by 75 degrees per unit of progress while sliding and moving the pivot
     * across them; CubeOut turns by -90 degrees around the edge the page shares with its
     * neighbour.
     */
    public void screenScrolledCube(int scrollX, boolean isCubeIn) {

        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);
                float rotation = 75f * scrollProgress;
                if (!isCubeIn) {
                    rotation = -90f * scrollProgress;
                }

                if (isCubeIn) {
                    // A larger camera distance weakens the perspective of the Y rotation; CubeIn
                    // uses density times 3000, CubeOut density times 1280, the value resetChild
                    // also restores.
                    view.setCameraDistance(mPageView.mDensity * CAMERA_DISTANCE);
                } else {
                    view.setCameraDistance(1280 * mPageView.mDensity);
                }

                if (!isCubeIn) {
                    // Negative progress pivots on the left edge, zero or positive on the right
                    // edge; at progress 0 the rotation is 0 so the pivot choice has no visible
                    // effect.
                    view.setPivotX(scrollProgress < 0 ? 0 : view.getMeasuredWidth());
                    view.setPivotY(view.getMeasuredHeight() * 0.5f);
                    view.setRotationY(rotation);
                } else {
                    // The offset is width times progress damped by (1 - |progress|) and 0.65, so
                    // it is zero at progress 0 and at ±1 and peaks midway: width 1000 and progress
                    // 0.5 give 500 * 0.5 * 0.65 = 162.5, progress -0.5 gives -162.5.
                    float translationX = scrollProgress * view.getMeasuredWidth();

                    if (scrollProgress < 0) {
                        view.setTranslationX(translationX * (1.0f + (scrollProgress)) * 0.65f);
                    } else {
                        view.setTranslationX(translationX * (1.0f - (scrollProgress)) * 0.65f);
                    }

                    // The pivot slides across the page with the progress: 0.25 puts it at a
                    // quarter of the width, -0.25 at three quarters.
                    view.setPivotX(scrollProgress > 0 ? view.getMeasuredWidth() * scrollProgress
                            : view.getMeasuredWidth() * (1 + scrollProgress));
                    view.setPivotY(view.getMeasuredHeight() * 0.5f);
                    view.setRotationY(rotation);
                }
            }
        }
    }

    /**
     * Pages with negative progress slide away, shrink and fade, while pages with zero or positive
     * progress stay in place at the baseline scale, which builds a stacked look; pages that fade
     * far enough are hidden.
     */
    public void screenScrolledStack(int scrollX) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);
                // Clamping to zero means any non-negative progress gives an interpolated value of
                // 0 and so scale 1 before the baseline.
                float interpolatedProgress = mZInterpolator.getInterpolation(Math.abs(Math.min(
                        scrollProgress, 0)));
                // Blends linearly from 1 down to 0.76; an interpolated value of 0.5 gives 0.5 +
                // 0.38 = 0.88.
                float scale = (1 - interpolatedProgress) + interpolatedProgress * 0.76f;
                scale *= mNormalScaleX;

                // Only negative progress moves the page: progress -0.5 with width 1000 gives -500,
                // any positive progress gives 0.
                float translationX = Math.min(0, scrollProgress) * view.getMeasuredWidth();

                float alpha;
                // On large screens a page with non-negative progress fades through the decelerate
                // interpolator of 1 - progress, which is 1 at progress 0. Otherwise negative
                // progress fades through the accelerate interpolator of 1 - |progress|, for
                // example 0.5 raised to 1.8, about 0.29, at progress -0.5, and non-negative
                // progress stays opaque.
                if (LauncherApplication.isScreenLarge() && !(scrollProgress < 0)) {
                    alpha = mLeftScreenAlphaInterpolator.getInterpolation(1 - scrollProgress);
                } else {
                    alpha = scrollProgress < 0 ? mAlphaInterpolator.getInterpolation(1 - Math
                            .abs(scrollProgress)) : 1.0f;
                }

                view.setTranslationX(translationX);
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setAlpha(alpha);

                // So that the pages below the current one can't be seen once the user scrolls
                // past the current page (only used for Stack transition effect)
                if (alpha <= ALPHA_THRESHOLD) {
                    view.setVisibility(View.INVISIBLE);
                } else if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Squeezes pages horizontally toward their right edge as they move away, while only pages with
     * negative progress are shifted.
     */
    public void screenScrolledStretch(int scrollX) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);
                float translationX = Math.min(0, scrollProgress) * view.getMeasuredWidth();

                view.setTranslationX(translationX);
                view.setPivotX(view.getMeasuredWidth());
                // Progress 0.25 either way gives a horizontal scale of 0.75; vertical scale is not
                // touched.
                view.setScaleX(1 - Math.abs(scrollProgress));
            }
        }
    }

    /**
     * Lifts every page that is not at progress 0 upward by its distance in page heights, the same
     * for both sides.
     */
    public void screenScrolledBounce(int scrollX) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);
                // Forces the progress to be non-positive, so 0.3 and -0.3 both become -0.3 and
                // with height 1600 move the page up 480 pixels.
                scrollProgress = scrollProgress > 0 ? scrollProgress * -1 : scrollProgress;

                view.setTranslationY(view.getMeasuredHeight() * (scrollProgress));
            }
        }
    }

    /**
     * Spins each page around its centre by 180 degrees per unit of progress and shifts only pages
     * with negative progress to the right.
     */
    public void screenScrolledRoll(int scrollX) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);
                float translationX = Math.min(0, scrollProgress) * view.getMeasuredWidth();

                view.setPivotX(view.getMeasuredWidth() / 2);
                view.setPivotY((view.getMeasuredHeight() / 2));
                // Negating the clamped value turns progress -0.5 with width 1000 into a shift of
                // +500; positive progress gives 0.
                view.setTranslationX(-1.0f * translationX);
                // Progress 0.5 rotates -90 degrees, progress -0.5 rotates +90.
                view.setRotation(-1 * scrollProgress * 180);
            }
        }
    }

    /**
     * Shrinks a page toward its outer side as it moves away: pivot on the right edge for positive
     * progress, on the left edge otherwise.
     */
    public void screenScrolledWaveIn(int scrollX) {

        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);

                if (scrollProgress > 0) {
                    view.setPivotX(view.getMeasuredWidth());
                    view.setPivotY(view.getMeasuredHeight() / 2);
                } else {
                    view.setPivotX(0);
                    view.setPivotY(view.getHeight() / 2);
                }
                // Scale runs from 1 at progress 0 down to 0.5 at ±1; progress 0.4 gives 0.6 / 2 +
                // 0.5 = 0.8.
                view.setScaleY((1.0f - Math.abs(scrollProgress)) / 2 + 0.5f);
                view.setScaleX((1.0f - Math.abs(scrollProgress)) / 2 + 0.5f);

            }
        }
    }

    /**
     * Turns each page over about the edge toward the positive or negative side by 180 degrees per
     * unit of progress.
     */
    public void screenScrolledFlip(int scrollX) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);

                float rotationY = -180 * scrollProgress;

                view.setPivotX(scrollProgress > 0 ? view.getMeasuredWidth() : 0);
                view.setPivotY(view.getMeasuredHeight() / 2);
                view.setRotationY(rotationY);
                // At progress 0.5 the page has turned -90 degrees and is edge-on, so from there it
                // is made transparent and hidden; the bounds differ, progress 0.5 is hidden but
                // -0.5 is still shown.
                view.setAlpha(scrollProgress >= 0.5f || scrollProgress < -0.5f ? 0 : 1);

                if (scrollProgress >= 0.5f || scrollProgress < -0.5f) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Pages with negative progress move up and left in step with their distance while all pages
     * fade: progress -0.5 gives half the width left, half the height up and alpha 0.5.
     */
    public void screenScrolledFallDown(int scrollX) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);

                float translationX = Math.min(0, scrollProgress) * view.getMeasuredWidth();
                float translationY = Math.min(0, scrollProgress) * view.getMeasuredHeight();
                float alpha = 1 - Math.abs(scrollProgress);

                view.setTranslationX(translationX);
                view.setTranslationY(translationY);
                view.setAlpha(alpha);
            }
        }
    }

    /**
     * Same movement as screenScrolledFallDown except the vertical shift is negated, so progress
     * -0.5 moves the page half its height down.
     */
    public void screenScrolledFloatUp(int scrollX) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);

                float translationX = Math.min(0, scrollProgress) * view.getMeasuredWidth();
                float translationY = Math.min(0, scrollProgress) * view.getMeasuredHeight();
                float alpha = 1 - Math.abs(scrollProgress);

                view.setTranslationX(translationX);
                view.setTranslationY(-translationY);
                view.setAlpha(alpha);
            }
        }
    }

    /**
     * Enlarges a page from its outer side as it moves away, with the same pivot choice as the
     * wave-in effect.
     */
    public void screenScrolledWaveOut(int scrollX) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);

                if (scrollProgress > 0) {
                    view.setPivotX(view.getMeasuredWidth());
                    view.setPivotY(view.getMeasuredHeight() / 2);
                } else {
                    view.setPivotX(0);
                    view.setPivotY(view.getHeight() / 2);
                }
                // Scale runs from 1 at progress 0 to 1.5 at ±1; progress 0.4 gives 1.2.
                view.setScaleY(Math.abs(scrollProgress) / 2 + 1.0f);
                view.setScaleX(Math.abs(scrollProgress) / 2 + 1.0f);
            }
        }
    }

    /**
     * Slides each page by its full progress times width while shrinking and fading it toward
     * nothing, hiding it when nearly transparent.
     */
    public void screenScrolledPointIn(int scrollX) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);
                float translationX = (scrollProgress) * view.getMeasuredWidth();
                float alpha = 1 - Math.abs(scrollProgress);
                // Scale equals alpha before the baseline is applied; progress 0.5 gives 0.5 times
                // the stored X scale on both axes.
                float scale = 1 - Math.abs(scrollProgress);
                scale *= mNormalScaleX;
                view.setTranslationX(translationX);
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setAlpha(alpha);
                // Alpha below 0.10 means |progress| above 0.9; progress 0.95 gives alpha 0.05 and
                // the page is hidden.
                if (alpha < 0.10f) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Turns each page about its centre by -90 degrees per unit of progress while sliding it by its
     * progress times width and fading it.
     */
    public void screenScrolledCross(int scrollX) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);

                float rotationY = -90 * scrollProgress;
                float translationX = scrollProgress * view.getMeasuredWidth();

                view.setTranslationX(translationX);
                view.setPivotX((view.getMeasuredWidth() / 2));
                view.setPivotY((view.getMeasuredHeight() / 2));

                view.setRotationY(rotationY);
                view.setAlpha(1 - Math.abs(scrollProgress));

                // The comparison is exact, so the page is hidden only when the progress is exactly
                // 1 or -1; 0.99 keeps it visible with alpha 0.01.
                if (Math.abs(scrollProgress) == 1) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Moves and fades the page as the point-in effect does, but applies the shrinking scale to
     * each icon around its own centre instead of to the page.
     */
    public void screenScrolledSinglePointIn(int scrollX) {
        final int children = mPageView.getChildCount();
        for (int i = 0; i < children; i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);
                float translationX = (scrollProgress) * view.getMeasuredWidth();
                float alpha = 1 - Math.abs(scrollProgress);
                float scale = 1 - Math.abs(scrollProgress);
                scale *= mNormalScaleX;
                view.setTranslationX(translationX);
                view.setAlpha(alpha);
                // Page children and CellLayout children are reached through different accessors;
                // any other page type only gets translation, alpha and visibility.
                if (view instanceof Page) {
                    Page page = (Page)view;
                    for (int j = 0; j < page.getPageChildCount(); j++) {
                        View childView = page.getChildOnPageAt(j);
                        // Each icon scales about its own centre, so progress 0.5 halves every icon
                        // in place (times the X baseline) instead of pulling them toward the page
                        // centre.
                        childView.setPivotX((childView.getMeasuredWidth() / 2));
                        childView.setPivotY((childView.getMeasuredHeight() / 2));
                        childView.setScaleX(scale);
                        childView.setScaleY(scale);
                        // At exactly ±1 the icons return to scale 1 while the page is hidden
                        // below, so a page that comes back starts with full-size icons.
                        if (Math.abs(scrollProgress) == 1) {
                            childView.setScaleX(1);
                            childView.setScaleY(1);
                        }
                    }
                } else if (view instanceof CellLayout) {
                    CellLayout cellLayout = (CellLayout)view;
                    for (int j = 0; j < cellLayout.getCellChildCount(); j++) {
                        View childView = cellLayout.getCellViewAt(j);
                        childView.setPivotX((childView.getMeasuredWidth() / 2));
                        childView.setPivotY((childView.getMeasuredHeight() / 2));
                        childView.setScaleX(scale);
                        childView.setScaleY(scale);
                        if (Math.abs(scrollProgress) == 1) {
                            childView.setScaleX(1);
                            childView.setScaleY(1);
                        }
                    }
                }

                // As in the cross effect, the exact comparison hides the page only at progress
                // exactly ±1.
                if (Math.abs(scrollProgress) == 1) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Moves and fades the page, then shifts its children alternately in opposite directions: mode
     * 0 moves them horizontally by row parity, any other mode vertically by column parity. The
     * page itself is never moved vertically; translationY only drives the children in vertical
     * mode.
     */
    public void screenScrolledJag(int scrollX, int jagModel) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);
                float translationX = (scrollProgress) * view.getMeasuredWidth();
                float translationY = (scrollProgress) * view.getMeasuredHeight();
                float alpha = 1 - Math.abs(scrollProgress);

                view.setAlpha(alpha);
                view.setTranslationX(translationX);

                // Start time for the debug log line that reports how long this page took.
                long ltime = System.currentTimeMillis();

                if (view instanceof PagedViewCellLayout) {
                    PagedViewCellLayout pagedViewCellLayout = (PagedViewCellLayout)view;
                    final int children = pagedViewCellLayout.getPageChildCount();
                    for (int j = 0; j < children; j++) {
                        View useView = pagedViewCellLayout.getChildOnPageAt(j);
                        PagedViewCellLayout.LayoutParams useParam = (PagedViewCellLayout.LayoutParams)useView
                                .getLayoutParams();
                        if (jagModel == 0) {
                            // Even rows follow the page shift and odd rows go the other way:
                            // progress 0.2 and width 1000 give +200 on rows 0 and 2 and -200 on
                            // rows 1 and 3.
                            if (useParam.cellY % 2 == 0) {
                                useView.setTranslationX(translationX);
                            } else {
                                useView.setTranslationX(-translationX);
                            }
                        } else {
                            if (useParam.cellX % 2 == 0) {
                                useView.setTranslationY(translationY);
                            } else {
                                useView.setTranslationY(-translationY);
                            }
                        }

                        // At exactly ±1 the children are put back in place; the setters above
                        // still run first on that frame.
                        if (Math.abs(scrollProgress) == 1) {
                            useView.setTranslationX(0);
                            useView.setTranslationY(0);
                        }
                    }

                } else if (view instanceof PagedViewGridLayout) {
                    PagedViewGridLayout pagedViewGridView = (PagedViewGridLayout)view;
                    final int children = pagedViewGridView.getChildCount();
                    for (int j = 0; j < children; j++) {
                        View useView = pagedViewGridView.getChildAt(j);
                        if (useView != null) {
                            if (jagModel == 0) {
                                // The grid path reads no cell coordinates and derives position
                                // from the child index as if there were two columns: indices 0 and
                                // 1 form row 0 and move with the page, 2 and 3 form row 1 and move
                                // against it; in vertical mode even indices are the left column.
                                if (j / 2 % 2 == 0) {
                                    useView.setTranslationX(translationX);
                                } else {
                                    useView.setTranslationX(-translationX);
                                }
                            } else {
                                if (j % 2 == 0) {
                                    useView.setTranslationY(translationY);
                                } else {
                                    useView.setTranslationY(-translationY);
                                }
                            }

                            if (Math.abs(scrollProgress) == 1) {
                                useView.setTranslationX(0);
                                useView.setTranslationY(0);
                            }
                        }

                    }
                } else if (view instanceof CellLayout) {
                    CellLayout cellLayout = (CellLayout)view;
                    final int children = cellLayout.getCellChildCount();
                    for (int j = 0; j < children; j++) {
                        View useView = cellLayout.getCellViewAt(j);
                        if (useView != null) {
                            CellLayout.LayoutParams useParam = (CellLayout.LayoutParams)useView
                                    .getLayoutParams();
                            // While the page is off progress 0, a widget spanning several cells
                            // shrinks to one cell's size per axis: a 2 by 2 widget goes to 0.5
                            // both ways, a 2 by 1 widget only to 0.5 horizontally. Progress 0
                            // restores full size.
                            if (scrollProgress != 0
                                    && (useParam.cellHSpan > 1 || useParam.cellVSpan > 1)) {
                                useView.setScaleY(1.0f / useParam.cellVSpan);
                                useView.setScaleX(1.0f / useParam.cellHSpan);
                            } else {
                                useView.setScaleY(1);
                                useView.setScaleX(1);
                            }

                            if (jagModel == 0) {
                                if (useParam.cellY % 2 == 0) {
                                    useView.setTranslationX(translationX);
                                } else {
                                    useView.setTranslationX(-translationX);
                                }
                            } else {
                                if (useParam.cellX % 2 == 0) {
                                    useView.setTranslationY(translationY);
                                } else {
                                    useView.setTranslationY(-translationY);
                                }
                            }

                            if (Math.abs(scrollProgress) == 1) {
                                useView.setTranslationX(0);
                                useView.setTranslationY(0);
                            }
                        }

                    }
                }
                // Logs the time spent on this page's children.
                LogTool.logD(TAG, "time aa= " + (System.currentTimeMillis() - ltime));
            }
        }
    }

    /**
     * Pulls the children of each page toward the page centre during the first half of the scroll,
     * holds them there in the second half, and puts them back at exactly ±1. The page itself is
     * not moved; the computed page translations are not applied.
     */
    public void screenScrolledGather(int scrollX) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);
                float translationX = (scrollProgress) * view.getMeasuredWidth();
                float translationY = (scrollProgress) * view.getMeasuredHeight();
                // Integer halves of the measured size, so a 1001-pixel page has centre 500.
                mCenterX = view.getMeasuredWidth() / 2;
                mCenterY = view.getMeasuredHeight() / 2;

                if (view instanceof PagedViewCellLayout) {
                    PagedViewCellLayout pagedViewCellLayout = (PagedViewCellLayout)view;
                    final int children = pagedViewCellLayout.getPageChildCount();
                    for (int j = 0; j < children; j++) {
                        float xTranslate;
                        float yTranslate;

                        View useView = pagedViewCellLayout.getChildOnPageAt(j);

                        if (useView != null) {
                            PagedViewCellLayout.LayoutParams useParam = (PagedViewCellLayout.LayoutParams)useView
                                    .getLayoutParams();
                            // Offset that would put the child's centre on the page centre: page
                            // width 1000, child at x 100 and width 200 give 500 - 100 - 100 = 300.
                            xTranslate = mCenterX - useParam.x - useView.getMeasuredWidth() / 2;
                            yTranslate = mCenterY - useParam.y - useView.getMeasuredHeight() / 2;
                            // The first half maps linearly onto the full offset: |progress| 0.25
                            // gives half the offset, 150 in the example above, and 0.5 reaches it.
                            if (Math.abs(scrollProgress) <= 0.5f) {
                                useView.setTranslationX(Math.abs(scrollProgress) * xTranslate * 2);
                                useView.setTranslationY(Math.abs(scrollProgress) * yTranslate * 2);
                            } else {
                                useView.setTranslationX(xTranslate);
                                useView.setTranslationY(yTranslate);
                            }
                            if (Math.abs(scrollProgress) == 1) {
                                useView.setTranslationX(0);
                                useView.setTranslationY(0);
                            }
                        }
                    }

                } else if (view instanceof PagedViewGridLayout) {
                    PagedViewGridLayout pagedViewGridView = (PagedViewGridLayout)view;
                    final int children = pagedViewGridView.getChildCount();
                    for (int j = 0; j < children; j++) {
                        float xTranslate;
                        float yTranslate;

                        View useView = pagedViewGridView.getChildAt(j);
                        if (useView != null) {
                            GridLayout.LayoutParams useParam = (GridLayout.LayoutParams)useView
                                    .getLayoutParams();
                            // Grid children have no pixel position in their layout params here, so
                            // the position comes from the index in a two-column layout: index 3 is
                            // column 1, row 1, giving x = width + left margin and y = height + top
                            // margin.
                            int childIndex = ((PagedViewGridLayout)useView.getParent())
                                    .indexOfChild(useView);
                            int x = (childIndex % 2) * (useView.getWidth() + useParam.leftMargin);
                            int y = (childIndex / 2) * (useView.getHeight() + useParam.topMargin);
                            xTranslate = mCenterX - x - useView.getMeasuredWidth() / 2;
                            yTranslate = mCenterY - y - useView.getMeasuredHeight() / 2;
                            if (Math.abs(scrollProgress) <= 0.5f) {
                                useView.setTranslationX(Math.abs(scrollProgress) * xTranslate * 2);
                                useView.setTranslationY(Math.abs(scrollProgress) * yTranslate * 2);
                            } else {
                                useView.setTranslationX(xTranslate);
                                useView.setTranslationY(yTranslate);
                            }
                            if (Math.abs(scrollProgress) == 1) {
                                useView.setTranslationX(0);
                                useView.setTranslationY(0);
                            }
                        }
                    }
                } else if (view instanceof CellLayout) {
                    CellLayout cellLayout = (CellLayout)view;
                    final int children = cellLayout.getCellChildCount();
                    for (int j = 0; j < children; j++) {
                        float xTranslate;
                        float yTranslate;

                        View useView = cellLayout.getCellViewAt(j);
                        if (useView != null) {
                            CellLayout.LayoutParams useParam = (CellLayout.LayoutParams)useView
                                    .getLayoutParams();
                            // Multi-span widgets shrink toward one cell's size during the first
                            // half: 1 - 2|progress| at 0.25 is 0.5, floored at 1 / span, so a
                            // 3-span widget is at 0.5 then and at 1/3 by 0.5. Past the half the
                            // scale is not updated and keeps its last value.
                            if (Math.abs(scrollProgress) <= 0.5f) {
                                if (useParam.cellHSpan <= 1 && useParam.cellVSpan <= 1) {
                                    useView.setScaleX(1);
                                    useView.setScaleY(1);
                                } else {
                                    useView.setScaleX(Math.max((1.0f / useParam.cellHSpan),
                                            (1.0f - Math.abs(scrollProgress) * 2)));
                                    useView.setScaleY(Math.max((1.0f / useParam.cellVSpan),
                                            (1.0f - Math.abs(scrollProgress) * 2)));
                                }

                            }
                            xTranslate = mCenterX - useParam.x - useView.getMeasuredWidth() / 2;
                            yTranslate = mCenterY - useParam.y - useView.getMeasuredHeight() / 2;

                            if (Math.abs(scrollProgress) <= 0.5f) {
                                useView.setTranslationX(Math.abs(scrollProgress) * xTranslate * 2);
                                useView.setTranslationY(Math.abs(scrollProgress) * yTranslate * 2);
                            } else {
                                useView.setTranslationX(xTranslate);
                                useView.setTranslationY(yTranslate);
                            }

                            if (Math.abs(scrollProgress) == 1) {
                                useView.setTranslationX(0);
                                useView.setTranslationY(0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Arranges the children of each page on a circle around the page centre, each turned along the
     * circle. During the first half of the scroll children move and turn from their grid places
     * onto the circle, during the second half the circle spins, and at exactly ±1 they return to
     * their places.
     */
    public void screenScrolledSnake(int scrollX) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);

                if (Math.abs(scrollProgress) > 1) {
                    return;
                }

                final float deltavFactor = 0.7f;
                // Circle radius is 0.7 of the smaller half dimension: a 1000 by 1600 page gives
                // 0.7 * 500 = 350.
                final float deltah = deltavFactor
                        * Math.min(view.getMeasuredHeight() / 2, view.getMeasuredWidth() / 2);

                float cx = view.getMeasuredWidth() / 2;
                float cy = view.getMeasuredHeight() / 2;

                if (view instanceof PagedViewCellLayout) {
                    PagedViewCellLayout pagedViewCellLayout = (PagedViewCellLayout)view;
                    final int children = pagedViewCellLayout.getPageChildCount();
                    // Vertical centre of the cell grid, taken from cell height times row count,
                    // while the horizontal centre comes from the page width.
                    float top = pagedViewCellLayout.getSingleCellH()
                            * pagedViewCellLayout.getCellCountY() / 2;
                    // Angle between neighbouring children, using 3.14 for pi: 8 children give
                    // about 0.785 radians; an empty page gets 0 and the loop does not run.
                    float unit = children > 0 ? 3.14f * 2 / children : 0;
                    for (int j = 0; j < children; j++) {
                        float xUseRate;
                        float yUseRate;
                        float xTranslate;
                        float yTranslate;

                        View useView = pagedViewCellLayout.getChildOnPageAt(j);
                        if (useView != null) {
                            PagedViewCellLayout.LayoutParams useParam = (PagedViewCellLayout.LayoutParams)useView
                                    .getLayoutParams();

                            // order is from right to left
                            float resultAngle = (children - 1 - (useParam.index % children))
                                    * unit;
                            // Past the half way point the circle spins by pi times the excess:
                            // progress 0.75 subtracts 45 degrees, progress -0.75 adds 45, and at
                            // ±1 the spin reaches 90 degrees.
                            if (Math.abs(scrollProgress) > 0.5f) {
                                if (scrollProgress >= 0) {
                                    resultAngle -= Math.toRadians(180)
                                            * (Math.abs(scrollProgress) - 0.5f);
                                } else {
                                    resultAngle += Math.toRadians(180)
                                            * (Math.abs(scrollProgress) - 0.5f);
                                }
                            }

                            // Point on the circle for this angle: angle 0 gives (cx + 350, top) in
                            // the example above.
                            yUseRate = top + FloatMath.sin(resultAngle) * deltah;
                            xUseRate = cx + FloatMath.cos(resultAngle) * deltah;

                            // Current child centre minus the target point, so translating by the
                            // negated value moves the centre onto the circle.
                            xTranslate = useParam.x + useView.getMeasuredWidth() / 2 - xUseRate;
                            yTranslate = useParam.y + useView.getMeasuredHeight() / 2 - yUseRate;
                            if (Math.abs(scrollProgress) <= 0.5f) {
                                // The turn is the angle in degrees minus 90, faded in over the
                                // first half: a child at angle 0 ends at -90 degrees and is at -45
                                // when |progress| is 0.25; a child at 90 degrees ends unrotated.
                                useView.setRotation((-90f + (float)Math.toDegrees(resultAngle))
                                        * Math.abs(scrollProgress) * 2);
                                useView.setTranslationY(-yTranslate * Math.abs(scrollProgress) * 2);
                                useView.setTranslationX(-xTranslate * Math.abs(scrollProgress) * 2);
                            } else {
                                useView.setRotation((-90f + (float)Math.toDegrees(resultAngle)));
                                useView.setTranslationY(-yTranslate);
                                useView.setTranslationX(-xTranslate);
                            }

                            if (Math.abs(scrollProgress) == 1) {
                                useView.setTranslationX(0);
                                useView.setTranslationY(0);
                                useView.setRotation(0);
                            }
                        }
                    }

                } else if (view instanceof CellLayout) {
                    CellLayout cellLayout = (CellLayout)view;
                    final int children = cellLayout.getCellChildCount();
                    // Same circle as above but centred on the cell grid from getCountY, and the
                    // angle comes from the loop index rather than the layout index.
                    float top = cellLayout.getSingleCellH() * cellLayout.getCountY() / 2;
                    float unit = children > 0 ? 3.14f * 2 / children : 0;
                    for (int j = 0; j < children; j++) {
                        float xUseRate;
                        float yUseRate;
                        float xTranslate;
                        float yTranslate;

                        View useView = cellLayout.getCellViewAt(j);
                        if (useView != null) {
                            CellLayout.LayoutParams useParam = (CellLayout.LayoutParams)useView
                                    .getLayoutParams();

                            // order is from right to left
                            float resultAngle = (children - 1 - (j % children)) * unit;
                            if (Math.abs(scrollProgress) > 0.5f) {
                                if (scrollProgress >= 0) {
                                    resultAngle -= Math.toRadians(180)
                                            * (Math.abs(scrollProgress) - 0.5f);
                                } else {
                                    resultAngle += Math.toRadians(180)
                                            * (Math.abs(scrollProgress) - 0.5f);
                                }
                            }

                            LogTool.logD(TAG, "android = " + resultAngle);

                            // Multi-span widgets shrink toward one cell's size as in the gather
                            // effect, but here the scale keeps being set in the second half, where
                            // it rests at the 1 / span floor.
                            if (useParam.cellHSpan <= 1 && useParam.cellVSpan <= 1) {
                                useView.setScaleX(1);
                                useView.setScaleY(1);
                            } else {
                                useView.setScaleX(Math.max(1.0f / useParam.cellHSpan,
                                        (1.0f - Math.abs(scrollProgress) * 2)));
                                useView.setScaleY(Math.max(1.0f / useParam.cellVSpan,
                                        (1.0f - Math.abs(scrollProgress) * 2)));
                            }

                            yUseRate = top + FloatMath.sin(resultAngle) * deltah;
                            xUseRate = cx + FloatMath.cos(resultAngle) * deltah;

                            xTranslate = useParam.x + useView.getMeasuredWidth() / 2 - xUseRate;
                            yTranslate = useParam.y + useView.getMeasuredHeight() / 2 - yUseRate;
                            if (Math.abs(scrollProgress) <= 0.5f) {
                                useView.setRotation((-90f + (float)Math.toDegrees(resultAngle))
                                        * Math.abs(scrollProgress) * 2);
                                useView.setTranslationY(-yTranslate * Math.abs(scrollProgress) * 2);
                                useView.setTranslationX(-xTranslate * Math.abs(scrollProgress) * 2);
                            } else {
                                useView.setRotation((-90f + (float)Math.toDegrees(resultAngle)));
                                useView.setTranslationY(-yTranslate);
                                useView.setTranslationX(-xTranslate);
                            }

                            if (Math.abs(scrollProgress) == 1) {
                                useView.setTranslationX(0);
                                useView.setTranslationY(0);
                                useView.setRotation(0);
                            }
                        }
                    }
                } else if (view instanceof PagedViewGridLayout) {
                    PagedViewGridLayout pagedViewGridView = (PagedViewGridLayout)view;
                    final int children = pagedViewGridView.getChildCount();
                    // The grid path centres the circle on half the grid's measured height instead
                    // of a cell grid height.
                    float top = pagedViewGridView.getMeasuredHeight() / 2;
                    float unit = children > 0 ? 3.14f * 2 / children : 0;
                    long startTime = System.currentTimeMillis();
                    for (int j = 0; j < children; j++) {
                        float xUseRate;
                        float yUseRate;
                        float xTranslate;
                        float yTranslate;

                        View useView = pagedViewGridView.getChildAt(j);
                        if (useView != null) {
                            GridLayout.LayoutParams useParam = (GridLayout.LayoutParams)useView
                                    .getLayoutParams();

                            // order is from right to left
                            float resultAngle = (children - 1 - (j % children)) * unit;
                            if (Math.abs(scrollProgress) > 0.5f) {
                                if (scrollProgress >= 0) {
                                    // The grid circle spins further, 270 degrees times the excess,
                                    // so at ±1 it has turned 135 degrees.
                                    resultAngle -= Math.toRadians(270)
                                            * (Math.abs(scrollProgress) - 0.5f);
                                } else {
                                    resultAngle += Math.toRadians(270)
                                            * (Math.abs(scrollProgress) - 0.5f);
                                }
                            }

                            // Every grid child shrinks, reaching the 0.5 floor at |progress| 0.25
                            // and staying there.
                            useView.setScaleX(Math.max(0.5f, (1.0f - Math.abs(scrollProgress) * 2)));
                            useView.setScaleY(Math.max(0.5f, (1.0f - Math.abs(scrollProgress) * 2)));

                            yUseRate = top + FloatMath.sin(resultAngle) * deltah;
                            xUseRate = cx + FloatMath.cos(resultAngle) * deltah;

                            // Grid position is derived from the index in two columns, as in the
                            // gather effect.
                            int x = (j % 2) * (useView.getWidth() + useParam.leftMargin);
                            int y = (j / 2) * (useView.getHeight() + useParam.topMargin);

                            xTranslate = useView.getMeasuredWidth() / 2 + x - xUseRate;
                            yTranslate = useView.getMeasuredHeight() / 2 + y - yUseRate;

                            if (Math.abs(scrollProgress) <= 0.5f) {
                                useView.setRotation((-90f + (float)Math.toDegrees(resultAngle))
                                        * Math.abs(scrollProgress) * 2);
                                useView.setTranslationY(-yTranslate * Math.abs(scrollProgress) * 2);
                                useView.setTranslationX(-xTranslate * Math.abs(scrollProgress) * 2);
                            } else {
                                useView.setRotation((-90f + (float)Math.toDegrees(resultAngle)));
                                useView.setTranslationY(-yTranslate);
                                useView.setTranslationX(-xTranslate);
                            }

                            if (Math.abs(scrollProgress) == 1) {
                                useView.setTranslationX(0);
                                useView.setTranslationY(0);
                                useView.setRotation(0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Slides and fades each page, and for PagedViewCellLayout pages moves every child horizontally
     * along a back-and-forth path whose length and direction depend on the progress.
     */
    public void screenScrolledVortex(int scrollX) {
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {

                float scrollProgress = mPageView.getScrollProgress(scrollX, view, i);
                float translationX = (scrollProgress) * view.getMeasuredWidth();
                float translationY = (scrollProgress) * view.getMeasuredHeight();
                float alpha = 1 - Math.abs(scrollProgress);

                view.setTranslationX(translationX);
                view.setAlpha(alpha);

                if (view instanceof PagedViewCellLayout) {
                    PagedViewCellLayout pagedViewCellLayout = (PagedViewCellLayout)view;
                    final int children = pagedViewCellLayout.getPageChildCount();
                    final int singleH = pagedViewCellLayout.getSingleCellH();
                    final int singleW = pagedViewCellLayout.getSingleCellW();
                    final int cellCountX = pagedViewCellLayout.getCellCountX();
                    final int cellCountY = pagedViewCellLayout.getCellCountY();
                    final int hSpan = singleW * (cellCountX - 1);
                    final int vSpan = singleH * (cellCountY - 1);
                    final int hValue = cellCountY * singleH + (cellCountX - 1) * cellCountY
                            * singleW;
                    final int wValue = singleH + hSpan;

                    for (int j = 0; j < children; j++) {
                        View useView = pagedViewCellLayout.getChildOnPageAt(j);
                        PagedViewCellLayout.LayoutParams useParam = (PagedViewCellLayout.LayoutParams)useView
                                .getLayoutParams();

                        // length of the snake-like path through one row of cells
                        int usewValue = (cellCountX - 1) * singleW + singleH;

                        // Distance travelled along the path, a row length times the row count
                        // times a fraction: 1 + progress for negative progress, progress
                        // otherwise. With 4 columns of width 200, cell height 250 and 4 rows the
                        // row length is 850, and progress 0.25 gives 850 * 4 * 0.25 = 850.
                        float wT = usewValue * cellCountY
                                * (scrollProgress < 0 ? (1.0f + scrollProgress) : scrollProgress);
                        // The cast binds to wT before the integer division, so xT counts whole row
                        // lengths travelled; 850 gives 1, and its parity picks the direction
                        // below.
                        int xT = (int)wT / usewValue;
                        if (((useParam.x + wT) % usewValue) <= usewValue) {
                            float xfTranslate;
                            if (xT % 2 == 0) {
                                // Even passes move forward: x 100 and travel 300 give (400 % 850)
                                // - 100 = 300. Odd passes mirror: x 100 and travel 850 give 850 -
                                // 100 - (950 % 850) = 650.
                                xfTranslate = ((useParam.x + wT) % usewValue) - useParam.x;
                            } else {
                                xfTranslate = usewValue - useParam.x
                                        - ((useParam.x + wT) % usewValue);
                            }
                            useView.setTranslationX(xfTranslate);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns every page, and the children of PagedViewCellLayout, PagedViewGridLayout and
     * CellLayout pages, to their resting state through resetChild, then logs how long it took.
     */
    public void resetEffect() {
        long lTime = System.currentTimeMillis();
        for (int i = 0; i < mPageView.getChildCount(); i++) {
            View view = mPageView.getPageAt(i);
            if (view != null) {
                LogTool.logD(TAG, "resetEffect page " + i);
                resetChild(view);
                if (view instanceof PagedViewCellLayout) {
                    PagedViewCellLayout pagedViewCellLayout = (PagedViewCellLayout)view;
                    final int children = pagedViewCellLayout.getPageChildCount();
                    for (int j = 0; j < children; j++) {
                        View useView = pagedViewCellLayout.getChildOnPageAt(j);
                        resetChild(useView);
                    }
                } else if (view instanceof PagedViewGridLayout) {
                    PagedViewGridLayout pagedViewGridView = (PagedViewGridLayout)view;
                    final int children = pagedViewGridView.getChildCount();
                    for (int j = 0; j < children; j++) {
                        View useView = pagedViewGridView.getChildAt(j);
                        resetChild(useView);
                    }
                } else if (view instanceof CellLayout) {
                    CellLayout cellLayout = (CellLayout)view;
                    final int children = cellLayout.getCellChildCount();
                    for (int j = 0; j < children; j++) {
                        View useView = cellLayout.getCellViewAt(j);
                        resetChild(useView);
                    }
                }
            }
        }
        LogTool.logD(TAG, "reset effect time time = " + (System.currentTimeMillis() - lTime));
    }

    /**
     * Baselines set by setNormalScale: the X scale multiplies the zoom, stack, point-in and
     * single-point scales, and both scales are what resetChild gives CellLayout views.
     */
    private float mNormalScaleX = 1;
    private float mNormalScaleY = 1;
    private float mNormalAlpha = 1;

    /**
     * A negative argument leaves that value unchanged, so setNormalScale(0.8f, -1, -1) updates
     * only the X scale; zero is accepted.
     */
    public void setNormalScale(float scaleX, float scaleY, float alpha) {
        if (scaleX >= 0) {
            mNormalScaleX = scaleX;
        }
        if (scaleY >= 0) {
            mNormalScaleY = scaleY;
        }
        if (alpha >= 0) {
            mNormalAlpha = alpha;
        }

    }

    /**
     * Translation restored onto CellLayout views by resetChild; all other views are reset to 0.
     */
    private float mTransX = 0;
    private float mTransY = 0;

    /**
     * Both values are stored as given, with no range check.
     */
    public void setNormalTranslation(float transX, float transY) {
        this.mTransX = transX;
        this.mTransY = transY;

    }

    /**
     * Puts one view back to rest, testing each property first and writing it only when it differs.
     * CellLayout views get the stored translation and scale, other views 0 and 1; rotation,
     * visibility, alpha, pivot and camera distance are reset the same way for all views.
     */
    protected void resetChild(View view) {
        if (view != null) {
            if (view.getTranslationX() != 0) {
                if (view instanceof CellLayout) {
                    view.setTranslationX(mTransX);
                } else {
                    view.setTranslationX(0);
                }
            }
            if (view.getTranslationY() != 0) {
                if (view instanceof CellLayout) {
                    view.setTranslationY(mTransY);
                } else {
                    view.setTranslationY(0);
                }
            }
            if (view.getScaleX() != 1) {
                if (view instanceof CellLayout) {
                    view.setScaleX(mNormalScaleX);
                } else {
                    view.setScaleX(1);
                }
            }
            if (view.getScaleY() != 1) {
                if (view instanceof CellLayout) {
                    view.setScaleY(mNormalScaleY);
                } else {
                    view.setScaleY(1);
                }
            }
            if (view.getRotation() != 0) {
                view.setRotation(0);
            }
            // Stack, flip, point-in, cross and single-point effects hide views, so visibility has
            // to be restored along with the transforms.
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            if (view.getRotationX() != 0) {
                view.setRotationX(0);
            }
            if (view.getRotationY() != 0) {
                view.setRotationY(0);
            }
            // Alpha always goes back to 1, whether or not the paged view fades adjacent screens.
            if (view.getAlpha() != 1) {
                view.setAlpha(1);
            }
            // Rotate, cube, stretch, roll, wave and flip effects move the pivot; the centre uses
            // integer halves of the measured size.
            if (view.getPivotX() != view.getMeasuredWidth() / 2) {
                view.setPivotX(view.getMeasuredWidth() / 2);
            }
            if (view.getPivotY() != view.getMeasuredHeight() / 2) {
                view.setPivotY(view.getMeasuredHeight() / 2);
            }

            // Restores the camera distance CubeIn raised to 3000 times density; 1280 times density
            // is the value CubeOut also uses.
            if (view.getCameraDistance() != 1280 * mPageView.mDensity) {
                view.setCameraDistance(1280 * mPageView.mDensity);
            }
        }
    }
}
