/*
 * Holds a result code, -1 until set, and its message text.
 */
package com.telritra.urouter.entity;

import java.io.Serializable;

public class ReturnResultR  implements Serializable {

	public int nReturnCode = -1;
	 public String codeMsg = "获取信息失败";
}
