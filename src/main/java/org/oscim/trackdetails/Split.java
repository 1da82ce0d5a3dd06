/*
 * Cuts a track into splits of roughly equal distance and sums each split's times, distance and
 * elevation change. compute walks the points in order and starts a new Split when a moving point
 * reaches the next distance boundary. It flags the split that holds each given extreme point, then
 * clears times whose speed is above the track's top speed.
 */
package org.oscim.trackdetails;

import android.util.Log;

import androidx.annotation.Keep;

import java.util.ArrayList;

import tracks.Track;
import tracks.TrackPoint;

@Keep
public class Split {
    private static final String TAG = "Split";

    /**
     * Sums the durations of non-paused points only, while elapsed_time below also counts paused
     * points.
     */
    public int moving_time;

    public int elapsed_time;
    public float elevation_difference;
    public float distance;

    /**
     * Set when the matching extreme point passed to compute is, by reference, one of this split's
     * non-paused points.
     */
    public boolean containsMaxSpeed;
    public boolean containsMinElevation;
    public boolean containsMaxElevation;
    public boolean containsMinGrade;
    public boolean containsMaxGrade;

    public static Split[] compute(final Track track, final TrackPoint maxSpeed, final TrackPoint minElevation, final TrackPoint maxElevation, final TrackPoint minGrade, final TrackPoint maxGrade) {
        Log.d(TAG, "compute for " + track.title);
        final ArrayList<Split> splits = new ArrayList<>();
        Split split = new Split();
        splits.add(split);
        // the track is cut into splits of equal length, at least 10
        final float splitLength = Math.max(10, track.totalDistance / 50.0f);
        float nextSplitDistance = splitLength;
        for (final TrackPoint trackPoint : track.points) {
            if (!trackPoint.paused) {
                // The first split exists before the loop, so points before the first boundary go
                // into it, and a paused point never starts a split.
                if (nextSplitDistance <= trackPoint.distanceFromStart) {
                    nextSplitDistance += splitLength;
                    split = new Split();
                    splits.add(split);
                }

                split.moving_time += trackPoint.duration;
                split.distance += trackPoint.distance;
                split.elevation_difference += trackPoint.elevationDelta;

                split.containsMaxSpeed |= maxSpeed == trackPoint;
                split.containsMinElevation |= minElevation == trackPoint;
                split.containsMaxElevation |= maxElevation == trackPoint;
                split.containsMinGrade |= minGrade == trackPoint;
                split.containsMaxGrade |= maxGrade == trackPoint;
            }

            // Paused points still add to the current split's elapsed time, so getSpeedWithStops
            // drops below getSpeedNonStop when pauses occur.
            split.elapsed_time += trackPoint.duration;
        }

        for (final Split s : splits) {
            // a split faster than the top speed gets no time; without a top speed none is checked
            if (null != maxSpeed && maxSpeed.speed < s.getSpeedWithStops()) {
                s.elapsed_time = 0;
            }
            if (null != maxSpeed && maxSpeed.speed < s.getSpeedNonStop()) {
                s.moving_time = 0;
            }
        }
        return splits.toArray(new Split[0]);
    }

    public float getSpeedNonStop() {
        // Returns 0 instead of dividing by zero, which also covers splits whose time compute
        // cleared.
        return moving_time == 0 ? 0 : distance / moving_time;
    }

    public float getSpeedWithStops() {
        return elapsed_time == 0 ? 0 : distance / elapsed_time;
    }
}
