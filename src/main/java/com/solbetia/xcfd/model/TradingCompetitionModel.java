/*
 * Holds the list-level fields of one trading competition: id, title, begin and end times, and
 * state.
 */
package com.solbetia.xcfd.model;

public class TradingCompetitionModel {
    public String id;
    public String title;
    public String begin_dt;
    public String end_dt;
    public int state;
}
