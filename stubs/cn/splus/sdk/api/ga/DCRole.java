package cn.splus.sdk.api.ga;

/**
 * Stand-in for DataEye's role calls (outside code): recorded through DCAgent.
 */
public class DCRole {
	private String roleId;
	private String roleName;
	private String career;
	private String gameServer;
	private int level;

	public static void createRole(String userId, DCRole role) {
		DCAgent.record("createRole " + userId + " " + role);
	}

	public static void levelUp(String levelId, int level, int money, int exp) {
		DCAgent.record("levelUp " + levelId + " " + level + " " + money + " " + exp);
	}

	public static void enable(DCRole role) {
		DCAgent.record("roleEnable " + role);
	}

	public static void disable() {
		DCAgent.record("roleDisable");
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return roleId + " " + roleName + " " + career + " " + gameServer + " " + level;
	}

	public static class Builder {
		private final DCRole role = new DCRole();

		public Builder setRoleId(String roleId) {
			role.roleId = roleId;
			return this;
		}

		public Builder setRoleName(String roleName) {
			role.roleName = roleName;
			return this;
		}

		public Builder setCareer(String career) {
			role.career = career;
			return this;
		}

		public Builder setGameServer(String gameServer) {
			role.gameServer = gameServer;
			return this;
		}

		public Builder setLevel(int level) {
			role.level = level;
			return this;
		}

		public DCRole build() {
			return role;
		}
	}
}
