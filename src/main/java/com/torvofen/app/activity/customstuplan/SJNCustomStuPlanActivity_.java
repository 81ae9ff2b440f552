package com.torvofen.app.activity.customstuplan;

/**
 * The custom plan screen as the other package opens it; it is the same screen.
 */
public final class SJNCustomStuPlanActivity_ extends CustomStuPlanActivity_ {
}
