/*
 * Adds up elapsed nanoseconds per label through one shared instance: start records the time for a
 * label, and stop adds the time since then to that label's total.
 */
package org.solsarex.ottfoekst.petankoshogi.util;

import java.util.HashMap;
import java.util.Map;

/**
 * ラベルごとに経過時間を積算するストップウォッチです。インスタンスは一つだけ共有されます。
 */
public class StopWatch {

	private static final StopWatch instance = new StopWatch();

	/** ラベルごとの計測開始時刻[ns] */
	private Map<String, Long> startTimeMap = new HashMap<String, Long>();

	/** ラベルごとの積算時間[ns] */
	private Map<String, Long> totalTimeMap = new HashMap<String, Long>();

	private StopWatch() {
	}

	public static StopWatch getInstance() {
		return instance;
	}

	/**
	 * ラベルの計測を開始する
	 * @param label ラベル
	 */
	public void start(String label) {
		// Calling start again before stop replaces the earlier start time.
		startTimeMap.put(label, System.nanoTime());
	}

	/**
	 * ラベルの計測を終了し、経過時間を積算する
	 * @param label ラベル
	 */
	public void stop(String label) {
		Long startTime = startTimeMap.remove(label);
		// A stop with no pending start is ignored, so a second stop adds nothing.
		if (startTime != null) {
			totalTimeMap.merge(label, System.nanoTime() - startTime, Long::sum);
		}
	}
}
