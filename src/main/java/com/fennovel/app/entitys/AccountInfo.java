/*
 * Serializable holder of the account's bound email, read through getEmail.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class AccountInfo implements Serializable {
	public String email; // 账号绑定的邮箱

	public String getEmail() {
		return email;
	}
}
