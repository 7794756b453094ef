package cn.splus.sdk.api.ga;

/**
 * Stand-in for DataEye's level calls (outside code): recorded through DCAgent.
 */
public class DCLevels {
	public static void complete(String levelId, String levelType, long score, boolean isCompleted, boolean payFor,
			String levelData) {
		DCAgent.record("levelComplete " + levelId + " " + levelType + " " + score + " " + isCompleted + " "
				+ payFor + " " + levelData);
	}
}
