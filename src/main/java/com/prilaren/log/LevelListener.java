package com.prilaren.log;

/**
 * Define public interface for receiving audio level report.
 */
public interface LevelListener {
	
	/**
	 * Interface for receiving audio level.
	 *
	 */
	void onLevel(int level);
}
