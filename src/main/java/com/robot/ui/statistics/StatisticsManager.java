package com.robot.ui.statistics;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Sets up the stats SDK (RepSevStatistics over StatAgent) for a process; ReportService then sends through it.
 */
public class StatisticsManager {
    private static final StatisticsManager instance = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return instance;
    }

    /** The first call in a process wins: RepSevStatistics keeps that context and debug flag. */
    public void initStatistic(Context context, boolean debug) {
        RepSevStatistics.getInstance(context, debug);
    }

    /** The build's channel (the "lc" the servers key their switches by): the first line of assets/lc, "" without it. */
    public String getLcFromAssets(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("lc")))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        }
    }
}
