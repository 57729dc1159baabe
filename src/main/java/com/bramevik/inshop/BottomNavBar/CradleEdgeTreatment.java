/*
 * Computes the cradle centre from the item index. It then caps the corner rounding so it fits
 * between the cradle and the nearer end of the bar, and traces line, rounding arc, cradle arc,
 * rounding arc and line. fabSize is the only mutable field. Nothing is cached, so each getEdgePath
 * call recomputes everything from the current fields and interpolation.
 */
package com.bramevik.inshop.BottomNavBar;

import androidx.annotation.NonNull;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

/**
 * Top edge of the bottom bar with a semicircular cradle for the FAB. The bar is split into
 * itemCount equal items and the cradle is centred over item cradleIndex, counted from the left
 * (the caller mirrors the index for right-to-left layouts). The FAB's centre sits on the edge, so
 * the cradle is a half circle whose radius is the larger of cradleRadius and half the FAB, plus
 * cradleMargin. Where it meets the straight edge it is rounded by arcs of cornerRadius, smaller
 * when the cradle is too close to an end of the bar for the full rounding.
 */
public class CradleEdgeTreatment extends EdgeTreatment {
    /**
     * Arc angles follow screen coordinates: 270 points up and 90 points down.
     */
    private static final float ANGLE_UP = 270f;
    private static final float ANGLE_DOWN = 90f;

    private final int itemCount;
    private final int cradleIndex;
    private final float cornerRadius;
    private final float cradleRadius;
    private final float cradleMargin;
    /**
     * Diameter of the FAB; until it is set, the radius comes from cradleRadius alone.
     */
    private float fabSize = 0f;

    public CradleEdgeTreatment(int itemCount, int cradleIndex, float cornerRadius, float cradleRadius, float cradleMargin) {
        this.itemCount = itemCount;
        this.cradleIndex = cradleIndex;
        this.cornerRadius = cornerRadius;
        this.cradleRadius = cradleRadius;
        this.cradleMargin = cradleMargin;
    }

    public void setFabSize(float fabSize) {
        this.fabSize = fabSize;
    }

    /**
     * Draws the edge from x 0 to length; y grows into the bar, so the cradle dips to positive y.
     * The interpolation (1 when fully shown) scales the cradle and its rounding.
     */
    @Override
    public void getEdgePath(float length, float center, float interpolation, @NonNull ShapePath shapePath) {
        float radius = (Math.max(cradleRadius, fabSize / 2f) + cradleMargin) * interpolation;
        // No items, or a zero radius such as at interpolation 0, draws a plain straight edge.
        if (itemCount <= 0 || radius <= 0f) {
            shapePath.lineTo(length, 0f);
            return;
        }

        // Centre of item cradleIndex: with length 300, 3 items and index 1, middle is 300 * 1.5 /
        // 3 = 150.
        float middle = length * (cradleIndex + 0.5f) / itemCount;

        // Each rounding arc is a circle touching the edge line (centre at y = rounding) and the
        // cradle circle from outside (centres rounding + radius apart). Its centre lies
        // sqrt((radius + rounding)^2 - rounding^2) = sqrt(radius^2 + 2 * radius * rounding)
        // from the middle, which must stay within the bar: rounding <= (space^2 - radius^2) / (2 * radius).
        float space = Math.min(middle, length - middle);
        // With space 150 and radius 30 this gives (22500 - 900) / 60 = 360. Near an end, with
        // space 40, it gives (1600 - 900) / 60 ≈ 11.7. It turns negative when space < radius, and
        // the next line clamps that to 0.
        float maxRounding = (space * space - radius * radius) / (2f * radius);
        float rounding = Math.max(0f, Math.min(cornerRadius * interpolation, maxRounding));

        // Radius 30 with rounding 10 gives sqrt(900 + 600) ≈ 38.7, and then the contact angle is
        // atan(38.7 / 10) ≈ 75.5 degrees. Without rounding this is just the radius, so the cradle
        // meets the line at its widest.
        float distanceX = (float) Math.sqrt(radius * radius + 2f * radius * rounding);
        float leftX = middle - distanceX;
        float rightX = middle + distanceX;
        // Angle of the contact point, measured from straight down at the cradle's centre (and
        // from straight up at the rounding circle's centre): 90 degrees without rounding.
        float contactAngle = rounding > 0f ? (float) Math.toDegrees(Math.atan(distanceX / rounding)) : 90f;

        // Straight edge up to leftX, where the left rounding circle touches the line.
        shapePath.lineTo(leftX, 0f);
        if (rounding > 0f) {
            shapePath.addArc(leftX - rounding, 0f, leftX + rounding, 2f * rounding, ANGLE_UP, contactAngle);
        }
        // From the left contact point through the bottom to the right one (counter-clockwise on
        // screen, hence the negative sweep).
        shapePath.addArc(middle - radius, -radius, middle + radius, radius, ANGLE_DOWN + contactAngle, -2f * contactAngle);
        if (rounding > 0f) {
            shapePath.addArc(rightX - rounding, 0f, rightX + rounding, 2f * rounding, ANGLE_UP - contactAngle, contactAngle);
        }
        shapePath.lineTo(length, 0f);
    }
}
