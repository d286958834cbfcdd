package com.symebex.audio;

/**
 * Holds the app's current Sampler, so that a detector can stop it at the end of a run.
 */
public class SamplerStatic {

	private static Sampler sampler;

	public static void setSampler(Sampler s) {
		sampler = s;
	}

	public static void stop() {
		sampler.stop();
	}

}	// SamplerStatic
