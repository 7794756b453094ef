package cn.splus.sdk.api.ga;

/**
 * Stand-in for DataEye's account calls (outside code): recorded through DCAgent.
 */
public class DCAccount {
	private String accountId;
	private String type;
	private int age;
	private String gender;

	public static void login(String accountId) {
		DCAgent.record("login " + accountId);
	}

	public static void createAccount(DCAccount account) {
		DCAgent.record("createAccount " + account.accountId + " " + account.type + " " + account.age + " "
				+ account.gender);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final DCAccount account = new DCAccount();

		public Builder setAccountId(String accountId) {
			account.accountId = accountId;
			return this;
		}

		public Builder setType(String type) {
			account.type = type;
			return this;
		}

		public Builder setAge(int age) {
			account.age = age;
			return this;
		}

		public Builder setGender(String gender) {
			account.gender = gender;
			return this;
		}

		public DCAccount build() {
			return account;
		}
	}
}
