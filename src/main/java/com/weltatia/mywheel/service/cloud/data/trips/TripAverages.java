/*
 * Reduces a trip's recorded points to summary statistics written straight onto a Trip.
 * generateAverages keeps one WrappedDouble accumulator per statistic and routes each non-null
 * wheel reading through updateData into a running total and count, a running maximum, a running
 * minimum, or some mix of these. getAverage then divides totals into means. The start and stop
 * battery readings and the odometers are copied from the first and last points rather than
 * accumulated.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.TripDataPoint;
import com.weltatia.mywheel.service.cloud.models.WheelDataPoint;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class TripAverages implements Serializable
{
    public static void generateAverages(List<TripDataPoint> dataPoints, Trip trip)
    {
        // Objects to hold the average values.
        WrappedDouble riderPowerMax = new WrappedDouble();
        // Apart from tripEnergyEfficiency, which is passed as a max, a name ending in Max or Min
        // holds an extreme and a plain name holds a sum and count for a mean.
        WrappedDouble riderPower = new WrappedDouble();
        WrappedDouble motorCurrentMax = new WrappedDouble();
        WrappedDouble motorCurrent = new WrappedDouble();
        WrappedDouble cassetteSpeedMax = new WrappedDouble();
        WrappedDouble cassetteSpeed = new WrappedDouble();
        WrappedDouble motorTempMax = new WrappedDouble();
        WrappedDouble motorTempMin = new WrappedDouble();
        WrappedDouble motorTemp = new WrappedDouble();
        WrappedDouble motorDriveTempMax = new WrappedDouble();
        WrappedDouble motorDriveTempMin = new WrappedDouble();
        WrappedDouble motorDriveTemp = new WrappedDouble();
        WrappedDouble riderTorqueMax = new WrappedDouble();
        WrappedDouble riderTorque = new WrappedDouble();
        WrappedDouble speedMax = new WrappedDouble();
        WrappedDouble speed = new WrappedDouble();
        WrappedDouble tripEnergyEfficiency = new WrappedDouble();
        WrappedDouble batteryVoltage = new WrappedDouble();
        WrappedDouble batteryCurrent = new WrappedDouble();
        WrappedDouble batteryCurrentMax = new WrappedDouble();
        WrappedDouble batteryPower = new WrappedDouble();

        WrappedDouble batteryMaxCellTemp = new WrappedDouble();
        WrappedDouble batteryMaxCellTempMax = new WrappedDouble();
        WrappedDouble batteryMinCellTemp = new WrappedDouble();
        WrappedDouble batteryMinCellTempMin = new WrappedDouble();
        
        WrappedDouble batteryMaxCellVoltage = new WrappedDouble();
        WrappedDouble batteryMaxCellVoltageMax = new WrappedDouble();
        WrappedDouble batteryMinCellVoltage = new WrappedDouble();
        WrappedDouble batteryMinCellVoltageMin = new WrappedDouble();


        // Loop through each point and set the values.
        for (TripDataPoint dataPoint : dataPoints)
        {
            // Points without wheel data are skipped entirely, so they add to no count and lower no
            // mean.
            WheelDataPoint pt = dataPoint.getWheelData();
            if (pt != null)
            {
                // Set the averages.
                updateData(pt.getRiderPower(), riderPower, riderPowerMax, null);
                updateData(pt.getMotorCurrent(), motorCurrent, motorCurrentMax, null);
                updateData(pt.getCassetteSpeed(), cassetteSpeed, cassetteSpeedMax, null);
                updateData(pt.getMotorTemperature(), motorTemp, motorTempMax, motorTempMin);
                updateData(pt.getMotorDriveTemperature(), motorDriveTemp, motorDriveTempMax, motorDriveTempMin);
                updateData(pt.getRiderTorque(), riderTorque, riderTorqueMax, null);
                updateData(pt.getSpeed(), speed, speedMax, null);
                // Efficiency goes only into the max slot, so power_usage_rate below receives the
                // largest value seen, not a mean.
                updateData(pt.getTripEnergyEfficiency(), null, tripEnergyEfficiency, null);

                // Voltage and power keep only a mean; their start and stop values come from the
                // first and last points.
                updateData(pt.getBatteryVoltage(), batteryVoltage, null, null);
                updateData(pt.getBatteryCurrent(), batteryCurrent, batteryCurrentMax, null);
                updateData(pt.getBatteryPower(), batteryPower, null, null);
                
                updateData(pt.getBatteryMaxCellTemperature(), batteryMaxCellTemp, batteryMaxCellTempMax, null);
                // For the min-cell series the extreme kept is the minimum; for the max-cell series
                // it is the maximum.
                updateData(pt.getBatteryMinCellTemperature(), batteryMinCellTemp, null, batteryMinCellTempMin);
                
                updateData(pt.getBatteryMaxCellVoltage(), batteryMaxCellVoltage, batteryMaxCellVoltageMax, null);
                updateData(pt.getBatteryMinCellVoltage(), batteryMinCellVoltage, null, batteryMinCellVoltageMin);

            }
        }

        // dataPoints must not be empty, or this throws; it also runs when every point lacked wheel
        // data.
        WheelDataPoint lastPt = dataPoints.get(dataPoints.size() - 1).getWheelData();
        WheelDataPoint firstPt = dataPoints.get(0).getWheelData();

        // The first and last list entries are used even if they lack wheel data; the fields then
        // keep whatever the trip already held rather than falling back to the nearest point that
        // has data.
        if (lastPt != null)
        {
            // Set the wheel odometer.
            trip.distance = lastPt.getTripOdometer();
            trip.odometer_max = lastPt.getTotalOdometer();
            trip.battery_power_stop = lastPt.getBatteryPower();
            trip.battery_cycle_count = lastPt.getBatteryCycleCount();
            trip.battery_voltage_stop = lastPt.getBatteryVoltage();
        }
        if (firstPt != null)
        {
            trip.battery_power_start = firstPt.getBatteryPower();
            trip.battery_voltage_start = firstPt.getBatteryVoltage();
        }

        // Calculate the averages and insert them into the trip object.
        // Max trackers start at 0, so a max is never below 0 and is 0 when nothing was read.
        trip.rider_power_max = riderPowerMax.val;
        // Example: three rider-power readings of 100, 150 and 200 give a total of 450 and a count
        // of 3, so a mean of 150.
        trip.rider_power_mean = getAverage((double) riderPower.count, riderPower.val);
        trip.motor_current_max = motorCurrentMax.val;
        trip.motor_current_mean = getAverage((double) motorCurrent.count, motorCurrent.val);
        trip.cassette_rpm_max = cassetteSpeedMax.val;
        trip.cassette_rpm_mean = getAverage((double) cassetteSpeed.count, cassetteSpeed.val);
        trip.motor_temp_max = motorTempMax.val;
        // Stays 0 when no motor temperature was read, because updateMin never set it.
        trip.motor_temp_min = motorTempMin.val;
        trip.motor_temp_mean = getAverage((double) motorTemp.count, motorTemp.val);
        trip.motor_drive_temp_max = motorDriveTempMax.val;
        trip.motor_drive_temp_min = motorDriveTempMin.val;
        trip.motor_drive_temp_mean = getAverage((double) motorDriveTemp.count, motorDriveTemp.val);
        trip.rider_torque_max = riderTorqueMax.val;
        trip.rider_torque_mean = getAverage((double) riderTorque.count, riderTorque.val);
        trip.speed_max = speedMax.val;
        trip.speed_mean = getAverage((double) speed.count, speed.val);
        trip.power_usage_rate = tripEnergyEfficiency.val;

        trip.battery_voltage_mean = getAverage((double) batteryVoltage.count, batteryVoltage.val);
        trip.battery_current_max = batteryCurrentMax.val;
        trip.battery_current_mean = getAverage((double) batteryCurrent.count, batteryCurrent.val);
        trip.battery_power_mean = getAverage((double) batteryPower.count, batteryPower.val);
        
        trip.battery_max_cell_temp= batteryMaxCellTempMax.val;
        trip.battery_max_cell_temp_mean= getAverage((double) batteryMaxCellTemp.count, batteryMaxCellTemp.val);
        trip.battery_min_cell_temp = batteryMinCellTempMin.val;
        trip.battery_min_cell_temp_mean = getAverage((double) batteryMinCellTemp.count, batteryMinCellTemp.val);
        
        trip.battery_max_cell_voltage = batteryMaxCellVoltageMax.val;
        trip.battery_max_cell_voltage_mean = getAverage((double) batteryMaxCellVoltage.count, batteryMaxCellVoltage.val);
        trip.battery_min_cell_voltage = batteryMinCellVoltageMin.val;
        trip.battery_min_cell_voltage_mean = getAverage((double) batteryMinCellVoltage.count, batteryMinCellVoltage.val);
    }

    // Helper method to calculate averages.
    private static Double getAverage(Double count, Double val)
    {
        // Totals start at 0 and are never null for the trackers above, so with a count of 0 this
        // returns 0 instead of dividing.
        if (val == null || count == 0)
        {
            return val;
        }
        else
        {
            return val / count;
        }
    }

    private static void updateData(Double pointVal, WrappedDouble totalVal, WrappedDouble max, WrappedDouble min)
    {
        // A missing reading changes nothing: not the sum, the count, the maximum or the minimum.
        if (pointVal == null)
        {
            return;
        }
        if (totalVal != null)
        {
            updateAverage(pointVal, totalVal);
        }
        if (max != null)
        {
            updateMax(pointVal, max);
        }
        if (min != null)
        {
            updateMin(pointVal, min);
        }
    }

    private static void updateAverage(Double pointVal, WrappedDouble totalVal)
    {
        if (pointVal != null)
        {
            totalVal.val += pointVal;
            totalVal.count++;
        }
    }

    private static void updateMax(Double pointVal, WrappedDouble max)
    {
        if (pointVal != null)
        {
            if (pointVal > max.val)
            {
                max.val = pointVal;
            }
        }
    }


    private static void updateMin(Double pointVal, WrappedDouble min)
    {
        // The first value seen always becomes the minimum.
        if (!min.hasValue || pointVal < min.val)
        {
            // hasValue tells "no reading yet" apart from a real minimum of 0, which the starting
            // value of 0 alone cannot.
            min.val = pointVal;
            min.hasValue = true;
        }
    }

    /**
     * Mutable holder passed to the static helpers so they can update a statistic in place; only
     * updateAverage advances count.
     */
    private static class WrappedDouble
    {
        public WrappedDouble()
        {
        }

        Double val = 0d;
        boolean hasValue;
        int count;
    }
}
