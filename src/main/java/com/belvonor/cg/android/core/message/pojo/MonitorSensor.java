package com.belvonor.cg.android.core.message.pojo;

/**
 * Filled by Gson only. There is no constructor, so any missing key stays 0.
 */
public class MonitorSensor {
    public int Type;
    public int SamplingPeriodUs;
    public int MaxBatchReportLatencyUs;

    @Override
    public String toString() {
        return "MonitorSensor{" +
                "Type=" + Type +
                ", SamplingPeriodUs=" + SamplingPeriodUs +
                ", MaxBatchReportLatencyUs=" + MaxBatchReportLatencyUs +
                '}';
    }
}
