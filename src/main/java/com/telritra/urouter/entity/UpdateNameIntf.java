package com.telritra.urouter.entity;

/**
 * Lets a renaming step read a user name and MAC address from any entity.
 */
public interface UpdateNameIntf {

	/**
	 * 获取用户名
	 * 
	 * @return
	 */
	public abstract String getName();

	/**
	 * 获取MAC地址
	 * 
	 * @return
	 */
	public abstract String getMac();

}
