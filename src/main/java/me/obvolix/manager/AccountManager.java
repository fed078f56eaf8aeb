/*
 * Keeps the signed-in Account in memory and mirrors it to preferences under the key account_data.
 * The constructor loads it once, and every setAccount writes through, removing the key when the
 * account is null.
 */
package me.obvolix.manager;

import android.support.annotation.Nullable;

import me.obvolix.model.Account;

public class AccountManager {
	private final PreferencesManager preferencesManager;
	private Account account;

	public AccountManager(PreferencesManager preferencesManager) {
		this.preferencesManager = preferencesManager;
		loadAccount();
	}

	@Nullable
	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
		saveAccount();
	}

	public void removeAccount() {
		setAccount(null);
	}

	private void saveAccount() {
		if (account == null) preferencesManager.remove("account_data");
		else preferencesManager.save("account_data", account);
	}

	private void loadAccount() {
		account = preferencesManager.load("account_data", Account.class);
	}
}
