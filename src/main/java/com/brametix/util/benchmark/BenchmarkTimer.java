package com.brametix.util.benchmark;

/**
 * start 부터 stop 까지 걸린 시간을 잼
 */
public class BenchmarkTimer {

	long startNano;
	long stopNano;

	public void start() {
		startNano = System.nanoTime();
	}

	public void stop() {
		stopNano = System.nanoTime();
	}

	public long getMilliseconds() {
		return (stopNano - startNano) / 1_000_000;
	}
}
