/*
 * Sums rider energy in joules over a trip and reports it in kilocalories: each point carrying
 * rider power adds that power times the seconds since the previous such point, divided by 0.22,
 * and getCalories divides the total by 4184.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import com.weltatia.mywheel.service.cloud.models.TripDataPoint;

public class CalorieCalculator
{

    private Double joules = Double.valueOf(0d);
    private TripDataPoint lastPoint;

    public void addPoint(TripDataPoint pnt)
    {
        if (pnt != null && pnt.getWheelData() != null && pnt.getWheelData().getRiderPower() != null)
        {
            // The first counted point has no predecessor, so it counts as one second.
            Double timeElapsed = Double.valueOf(1d);
            if (lastPoint != null)
            {
                timeElapsed = Double.valueOf((pnt.getTime().getTime() - lastPoint.getTime().getTime()) / 1000.0);
            }
            joules += timeElapsed * pnt.getWheelData().getRiderPower() / 0.22;
            lastPoint = pnt;
        }
    }

    public Double getCalories()
    {
        // Convert Joules to Kilocalories.
        if (0d == joules)
        {
            return Double.valueOf(0);
        }

        return joules / 4184.0;
    }
}
