/*
 * Gets Beater's ticks: onBar starts each bar's quavers, onLast follows the last bar.
 */
package com.symebex.mms;

public interface BeaterClient {
	void onQuaver(int quaverCnt, int chordsLoopQuaverCnt);
	void onBar(int barPos, int chordsLoopQuaverCnt);
	void onSection(int sectionPos);
	void onLast();
}
